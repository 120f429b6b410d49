package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

/**
 * The atoms and bonds of a graph.
 */
public abstract class MoleculeGraph {

    List<MolAtom> atoms = new ArrayList<MolAtom>();
    List<MolBond> bonds = new ArrayList<MolBond>();

    /**
     * Adds an atom to the graph.
     */
    public void add(MolAtom atom) {
        atoms.add(atom);
    }

    /**
     * Adds a bond to the graph.
     */
    public void add(MolBond bond) {
        bonds.add(bond);
    }

    public int getAtomCount() {
        return atoms.size();
    }

    public MolAtom getAtom(int i) {
        return atoms.get(i);
    }

    /**
     * @return the atoms, getAtom(0) to getAtom(getAtomCount() - 1)
     */
    public MolAtom[] getAtomArray() {
        MolAtom[] array = new MolAtom[getAtomCount()];
        for (int i = 0; i < array.length; i++) {
            array[i] = getAtom(i);
        }
        return array;
    }

    /**
     * @return the index of the atom, or -1
     */
    public int indexOf(MolAtom atom) {
        return atoms.indexOf(atom);
    }

    /**
     * @return true for a molecule of more than 1000 atoms
     */
    public boolean isLargeMolecule() {
        return getAtomCount() > 1000;
    }

    /**
     * Finds the smallest set of smallest rings over the bonds whose two atoms are in this graph.
     * @return the rings as arrays of atom indexes
     */
    public int[][] getSSSR() {
        throw new UnsupportedOperationException("issue 3: rings");
    }

    /**
     * Finds the connected components.
     * @param cls the class of the fragments to create, e.g. SelectionMolecule.class
     * @return the components, each an instance of cls
     */
    public MoleculeGraph[] findBasicFrags(Class<?> cls) {
        throw new UnsupportedOperationException("issue 3: rings");
    }
}
