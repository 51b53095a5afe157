/*
 * A file channel that ChannelTextReader reads from.
 */
package channel

import java.nio.channels.FileChannel

class ChannelSource(val channel: FileChannel)
