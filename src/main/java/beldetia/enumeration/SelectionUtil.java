/*
 * Keeps selection as an atom property: an atom counts as selected unless its MARKER property is
 * the private NOT_SELECTED object, so atoms never marked are selected.
 */
package beldetia.enumeration;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.Sgroup;

/**
 * Helper class to handle the selection status of an atom.
 */
public class SelectionUtil {
    private static final String MARKER = "MARKER";

    private static final Object NOT_SELECTED = new Object();

    /**
     * Unselects every atom of the graph union, then selects the given 0-based indexes; an
     * out-of-range index throws with 1-based numbers, e.g. index 5 of 5 atoms reports [1,5]: 6,
     * and the earlier indexes stay selected.
     */
    public static void select(Molecule mol, int[] indexes) {
        MoleculeGraph union = mol.getGraphUnion();

        for (int i = union.getAtomCount() - 1; i >= 0; i--) {
            unselect(union.getAtom(i));
        }

        for(int i = 0; i < indexes.length; i++) {
            if (indexes[i] >= union.getAtomCount() || indexes[i] < 0) {
                throw new IllegalArgumentException("Selected atom index is out of range [1,"+union.getAtomCount()+"]: " +
                        (indexes[i] + 1)
                    );
            } else {
                select(union.getAtom(indexes[i]));
            }
        }
    }

    public static void select(MolAtom a){
        a.removeProperty(MARKER);
    }

    public static void unselect(MolAtom a){
        a.putProperty(MARKER, NOT_SELECTED);
    }

    public static void select(Molecule mol) {
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = union.getAtomCount() - 1; i >= 0; i--) {
            select(union.getAtom(i));
        }
    }

    public static void setSelected(MolAtom a, boolean selected) {
        if (selected) select(a);
        else unselect(a);
    }

    public static boolean isSelected(MolAtom atom){
        // The sentinel is compared by identity, so any other value stored under MARKER still
        // counts as selected.
        return atom.getProperty(MARKER) != NOT_SELECTED;
    }

    /**
     * Returns if the sgroup is selected. In other words if every atom of the
     * sgroup is selected.
     *
     * @param sgroup Sgroup
     *
     * @return boolean
     */
    public static boolean isSelected(Sgroup sgroup){
        // An sgroup with no atoms counts as selected.
        for(int j = sgroup.getAtomCount() - 1; j >= 0; j--){
            if(!isSelected(sgroup.getAtom(j))) {
                return false;
            }
        }
        return true;
    }



}
