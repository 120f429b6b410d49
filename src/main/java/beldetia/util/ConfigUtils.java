package beldetia.util;

import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Helpers for reading structures named on a command line.
 */
public class ConfigUtils {

    private ConfigUtils() {
    }

    /**
     * @param source a file name, or an MRV text
     * @return the first structure of the file named source when such a file exists, else of
     *         source itself read as MRV text
     * @throws IOException when neither holds a structure
     */
    public static Molecule getQueryMolecule(String source) throws IOException {
        File file = new File(source);
        InputStream in = file.isFile() ? new FileInputStream(file)
                : new ByteArrayInputStream(source.getBytes(StandardCharsets.UTF_8));
        MolImporter importer = new MolImporter(in);
        try {
            Molecule mol = importer.read();
            if (mol == null) {
                throw new IOException("No structure in " + source);
            }
            return mol;
        } finally {
            importer.close();
        }
    }
}
