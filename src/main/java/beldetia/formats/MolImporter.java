package beldetia.formats;

import beldetia.struc.Molecule;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads MRV structures from a stream.
 */
public class MolImporter {

    public MolImporter(InputStream in) {
        throw new UnsupportedOperationException("issue 2: MRV import");
    }

    public Molecule read() throws IOException {
        throw new UnsupportedOperationException("issue 2: MRV import");
    }

    public void close() throws IOException {
        throw new UnsupportedOperationException("issue 2: MRV import");
    }
}
