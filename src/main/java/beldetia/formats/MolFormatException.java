package beldetia.formats;

import java.io.IOException;

/**
 * Thrown when a structure text cannot be read.
 */
public class MolFormatException extends IOException {

    public MolFormatException(String msg) {
        super(msg);
    }

    public MolFormatException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
