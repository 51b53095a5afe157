// Build helper: rewrites android.support.* references to androidx.* in libraries built for Gradle's
// Jetifier (arouter-api/-compiler, slidinguppanel, refresh-layout-kernel). Single-file program:
//   java -cp "<jetifier-processor and its jars>/*" build/Jetify.java <in> <out> [<in> <out> ...]
import com.android.tools.build.jetifier.core.config.Config;
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class Jetify {
    public static void main(String[] args) {
        Config cfg = ConfigParser.INSTANCE.loadDefaultConfig();
        Processor p = Processor.Companion.createProcessor3(cfg, false, false, true, false, false, null);
        Set<FileMapping> files = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            files.add(new FileMapping(new File(args[i]), new File(args[i + 1])));
        }
        p.transform2(files, true, false);
    }
}
