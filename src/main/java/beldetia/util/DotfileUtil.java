package beldetia.util;

import java.io.File;

/**
 * Locates the files of the user's settings directory <code>~/.beldetia</code>.
 */
public class DotfileUtil {

    private DotfileUtil() {
    }

    /**
     * @param path a path relative to the settings directory
     * @return the file <code>&lt;user.home&gt;/.beldetia/&lt;path&gt;</code>, whether it exists or not
     */
    public static File getDotFile(String path) {
        return new File(new File(System.getProperty("user.home"), ".beldetia"), path);
    }
}
