package beldetia.enumeration;

import beldetia.marvin.calculations.MarkushEnumerationPlugin;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Consumer;

/**
 * Test structures built in code.
 */
final class Mols {

    /**
     * @param atoms symbols separated by spaces: elements, <code>R1</code> R atom, <code>*1</code>
     *        attachment point, <code>X</code> multicenter atom, <code>N,O</code> atom list
     * @param bonds atom index, atom index, type; for each bond
     */
    static Molecule mol(String atoms, int... bonds) {
        // The atom order follows the spaces in atoms; bond indexes refer to that order.
        Molecule m = new Molecule();
        for (String s : atoms.split(" ")) {
            MolAtom a;
            if (s.contains(",")) {
                a = new MolAtom(128);
                a.setList(Arrays.stream(s.split(",")).mapToInt(MolAtom::numOf).toArray());
            } else if (s.equals("X")) {
                a = new MolAtom(137);
            } else if (s.matches("[R*]\\d+")) {
                a = new MolAtom(s.charAt(0) == 'R' ? 134 : 138);
                a.setRgroup(s.charAt(0) == 'R' ? Integer.parseInt(s.substring(1)) : 0);
                a.setAttachmentOrder(s.charAt(0) == '*' ? Integer.parseInt(s.substring(1)) : 0);
            } else {
                // Any other token is read as an element symbol.
                a = new MolAtom(MolAtom.numOf(s));
            }
            m.add(a);
        }
        // bonds.length must be a multiple of three, or the last triple reads past the array.
        for (int i = 0; i < bonds.length; i += 3) {
            MolBond b = new MolBond(m.getAtom(bonds[i]), m.getAtom(bonds[i + 1]));
            b.setType(bonds[i + 2]);
            m.add(b);
        }
        return m;
    }

    /**
     * @param defs R-group id, member; for each member
     */
    static RgMolecule rg(Molecule root, Object... defs) {
        RgMolecule rg = new RgMolecule();
        rg.setRoot(root);
        // defs are id and member pairs; the same id given again adds another member to that group.
        for (int i = 0; i < defs.length; i += 2) {
            rg.addRgroup((Integer) defs[i], (Molecule) defs[i + 1]);
        }
        return rg;
    }

    /** Adds an S-group over the atoms of the given indexes. */
    static <T extends Sgroup> T group(Molecule m, T sg, int... atoms) {
        for (int i : atoms) {
            sg.add(m.getAtom(i));
        }
        m.addSgroup(sg);
        return sg;
    }

    /**
     * @return atom symbols joined by dots, then the sorted bonds <code>i-j:type</code>
     */
    static String sig(Molecule m) {
        List<String> atoms = new ArrayList<String>();
        for (MolAtom a : m.getAtomArray()) {
            // List atoms print as L and R atoms as R plus their id. Other numbers above 118 print
            // as # plus the number, so unexpected kinds still show.
            atoms.add(a.getAtno() == 128 ? "L" : a.getAtno() == 134 ? "R" + a.getRgroup()
                    : a.getAtno() > 118 ? "#" + a.getAtno() : PeriodicSystem.getSymbol(a.getAtno()));
        }
        // A TreeSet sorts bonds as strings and merges duplicates. Lower index first makes the bond
        // direction irrelevant.
        TreeSet<String> bonds = new TreeSet<String>();
        for (MolBond b : m.getBondArray()) {
            int i = m.indexOf(b.getAtom1()), j = m.indexOf(b.getAtom2());
            bonds.add(Math.min(i, j) + "-" + Math.max(i, j) + ":" + b.getType());
        }
        return String.join(".", atoms) + "|" + String.join(",", bonds);
    }

    /**
     * @return the structures the plugin gives for the molecule with the given options
     */
    static List<Molecule> enumerate(Molecule mol, Consumer<MarkushEnumerationPlugin> options) throws Exception {
        MarkushEnumerationPlugin p = new MarkushEnumerationPlugin();
        // Options are set before the molecule is given.
        options.accept(p);
        p.setMolecule(mol);
        p.run();
        List<Molecule> out = new ArrayList<Molecule>();
        for (Molecule m; (m = p.getNextStructure()) != null;) {
            out.add(m);
        }
        return out;
    }

    /**
     * @return the signatures of the structures the plugin gives
     */
    static List<String> sigs(Molecule mol, Consumer<MarkushEnumerationPlugin> options) throws Exception {
        List<String> out = new ArrayList<String>();
        for (Molecule m : enumerate(mol, options)) {
            out.add(sig(m));
        }
        return out;
    }
}
