package beldetia.formats;

import beldetia.struc.Molecule;

/**
 * Writes structures as MRV.
 */
public class MolExporter {

    public static String exportToFormat(Molecule mol, String format) {
        throw new UnsupportedOperationException("issue 2: MRV export");
    }
}
