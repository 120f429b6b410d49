import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.struc.Molecule;

import java.io.FileInputStream;

/**
 * Enumerates the Markush structure of an MRV file and prints each structure as MRV.
 * Usage: java -cp "target/classes:target/lib/*" examples/Enumerate.java [-r N] [-c] [-g] [-h] file.mrv
 * -r N: N structures at random; -c: the enumeration code before each structure;
 * -g: R-group colouring; -h: enumerate homology groups (Alkyl, Aryl, ...).
 */
public class Enumerate {

    public static void main(String[] args) throws Exception {
        MarkushEnumerationPlugin plugin = new MarkushEnumerationPlugin();
        boolean codes = false;
        String file = null;
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "-r" -> {
                    plugin.setRandom(true);
                    plugin.setNumOfEnums(Integer.parseInt(args[++i]));
                }
                case "-c" -> {
                    codes = true;
                    plugin.setEnumCodeNeeded(true);
                }
                case "-g" -> plugin.setColoring(1);
                case "-h" -> plugin.setEnumerateHomology(true);
                default -> file = args[i];
            }
        }
        if (file == null) {
            System.err.println("Usage: Enumerate [-r N] [-c] [-g] [-h] file.mrv");
            System.exit(2);
        }
        MolImporter importer = new MolImporter(new FileInputStream(file));
        Molecule mol = importer.read();
        importer.close();
        plugin.setMolecule(mol);
        plugin.run();
        for (Molecule m; (m = plugin.getNextStructure()) != null;) {
            if (codes) {
                System.out.println(m.getPropertyObject("MARKUSH_CODE"));
            }
            System.out.println(MolExporter.exportToFormat(m, "mrv"));
        }
    }
}
