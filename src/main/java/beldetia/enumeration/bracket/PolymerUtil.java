package beldetia.enumeration.bracket;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

/**
 * A utility to help with polymers.
 */
public class PolymerUtil {

    private PolymerUtil() {
        throw new AssertionError("PolymerUtil is not allowed to be instantiated.");
    }

    private static final int[] notNeededBrackets = new int[]{
            4 // SRU
    };

    /**
     * Adds the relevant polymer bracket Sgroup types to the argument.
     * Types listed in notNeededBrackets are left out.
     */
    public static void getRelevantTypes(IntVector neededTypes) {
        if (neededTypes == null) {
            neededTypes = new IntVector();
        }

        for (int type : PolymerUtil.polymerSgroupTypes) {
            if (!ArrayTools.foundInArray(notNeededBrackets, type)) {
                neededTypes.add(type);
            }
        }
    }

    /**
     * Type 4 is decided by its subscript alone. It counts only if the subscript holds a letter, so
     * "n" counts and "2" does not. Other types count when listed in polymerSgroupTypes.
     */
    public static boolean isPolymerSgroup(Sgroup sg) {
        int type = sg.getType();
        boolean typeOK = ArrayTools.foundInArray(polymerSgroupTypes, type);
        if (type == 4) {
            String subScript = sg.getSubscript();
            for (char c : subScript.toCharArray()){
                if (Character.isLetter(c)){
                    return true; // an SRU with a letter in its subscript counts as a polymer
                }
            }
            return false;
        }

        return typeOK;
    }

    /**
     * Returns 1 for a flipped repeating unit, 0 for an unflipped one, and -1 for any Sgroup that
     * is not a RepeatingUnitSgroup.
     */
    public static int getFlipping(Sgroup sg) {
        if (sg instanceof RepeatingUnitSgroup) {
            RepeatingUnitSgroup rusg = (RepeatingUnitSgroup) sg;
            return rusg.isFlipped() ? 1 : 0;
        } else {
            return -1;
        }
    }

    public static boolean hasPolymerSgroup(Molecule q) {
        int nSg = q.getSgroupCount();
        for (int i = 0; i < nSg; i++) {
           if (isPolymerSgroup(q.getSgroup(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for a hydrogen that has a neighbour inside a polymer Sgroup (found by walking up the
     * neighbour's parents). The hydrogen must also be in no Sgroup or in an ancestor of that
     * polymer Sgroup.
     */
    public static boolean isEndGroupH(MolAtom atom) {
        // this is one end of an end group hydrogen ("real" hydrogen)
        // any polymer Sgroup is parent of (or equal with) 
        // the Sgroup of the other end of the hydrogen
        if (atom.getAtno() != 1) {
            // not a real hydrogen
            return false;
        } else {
            int nb = atom.getBondCount();
            MoleculeGraph mg = atom.getParent();
            // Hydrogens whose parent graph is not a Molecule are never reported as end groups.
            if (mg instanceof Molecule) {
                Molecule mol = (Molecule) mg;

                for (int i = 0; i < nb; i++) {
                    MolAtom neigh = atom.getLigand(i);
                    Sgroup neighSg = mol.findSgroupOf(neigh);
                    while (neighSg != null && !PolymerUtil.isPolymerSgroup(neighSg)) {
                        neighSg = neighSg.getParentSgroup();
                    }
                    if (neighSg != null && PolymerUtil.isPolymerSgroup(neighSg)) {
                        Sgroup sg = mol.findSgroupOf(atom);
                        if (sg == null) {
                            return true;
                        }

                        // The search starts at the parent, so the hydrogen's own Sgroup must
                        // enclose the polymer Sgroup; being that same Sgroup does not match.
                        Sgroup parentSg = neighSg.getParentSgroup();
                        while (parentSg != null) {
                            if (parentSg == sg) {
                                return true;
                            }
                            parentSg = parentSg.getParentSgroup();
                        }
                    }
                }
            }
        }
        return false;
    }

    private static final int[] polymerSgroupTypes = new int[]{
            11, // BRU
            5,  // CON
            15, // GEN
            4,  // SRU
            3,  // STY
            2,  // SUP
            7,  // CRO
            6,  // DAT
            12  // MUL
    };

}
