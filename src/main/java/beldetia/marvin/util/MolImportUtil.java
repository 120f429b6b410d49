package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for ligand orders and R-group attachment points. Attachment points are atoms of
 * number 138 bonded to the atom that bears the point.
 */
public class MolImportUtil {

    private MolImportUtil() {
    }

    /**
     * @return the neighbours of the atom in ligand order
     */
    public static MolAtom[] getLigandsInOrder(MolAtom atom) {
        MolAtom[] ligands = atom.getLigands();
        Arrays.sort(ligands, Comparator.comparingInt(atom::getLigandOrder));
        return ligands;
    }

    /**
     * Sets the ligand order of the atom: attachment point k goes to ligands[k-1].
     */
    public static void setLigandOrders(MolAtom atom, MolAtom[] ligands) {
        atom.setLigandOrder(ligands);
    }

    /**
     * @return the attachment point atoms of the molecule, sorted by order
     */
    public static MolAtom[] getAttachments(Molecule mol) {
        List<MolAtom> attachments = new ArrayList<MolAtom>();
        for (int i = 0, n = mol.getAtomCount(); i < n; i++) {
            if (mol.getAtom(i).getAtno() == 138) {
                attachments.add(mol.getAtom(i));
            }
        }
        attachments.sort(Comparator.comparingInt(MolAtom::getAttachmentOrder));
        return attachments.toArray(new MolAtom[0]);
    }

    /**
     * @return for each attachment point, in order, the atom that bears it; an atom with two
     *         points appears twice
     */
    public static MolAtom[] getAtomsWithAttachments(Molecule mol) {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        for (MolAtom ap : getAttachments(mol)) {
            if (ap.getBondCount() > 0) {
                atoms.add(ap.getLigand(0));
            }
        }
        return atoms.toArray(new MolAtom[0]);
    }

    /**
     * @return the number of bonds of the atom; attachment points are bonded atoms and so count
     */
    public static int countBondsAndAttachments(MolAtom atom) {
        return atom.getBondCount();
    }

    /**
     * Removes the attachment point atoms of the atom from its molecule.
     */
    public static void clearAttachments(MolAtom atom) {
        Molecule mol = (Molecule) atom.getParent();
        for (MolAtom ligand : atom.getLigands()) {
            if (ligand.getAtno() == 138) {
                mol.removeAtom(ligand);
            }
        }
    }
}
