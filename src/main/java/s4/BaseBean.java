package s4;

import java.io.Serializable;

/**
 * Base of the AI-lab resource beans (MakaBean); it adds no members of its own.
 */
public class BaseBean implements Serializable {
}
