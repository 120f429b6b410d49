package beldetia.enumeration.homology;

/**
 * This interface defines the methods from HomologyRingClassifier that are used
 * by the enumerator
 */
public interface HomologyPropertyStructureClassifier {

    /**
     * 
     * @param atomIndex
     * @return array atom index for atoms bonded to atomIndex that can be the
     *         target of hydrogen mapping
     */
    int[] getHgMappableNeighbours(int atomIndex);

    /**
     * @return the array of atoms that can be matched with those of structures.
     */
    int[] getMatchableAtoms(int strIndex);

    /**
     * @param strIndex
     * @param atomType
     * @return the number of ring atoms in HomologyMatcher Ring object with atom
     *         number atomType
     */
    int getQuantityOfAtomType(int strIndex, int atomType);

    /**
     * @return the atomic number of an atom
     */
    int getAtNoOfAtom(int atomIndex);

    /**
     * @return the mass number of atom belonging to atomIndex
     */
    int getIsotopeOfAtom(int atomIndex);

    /**
     * @param strIndex
     * @param bondType
     * @return the number of bonds of the given type
     */
    int getQuantityOfBonds(int strIndex, int bondType);

    /**
     * @param atomIndex
     * @return the atom indeces of getHgMappableNeigbours
     */
    int[] getNeighbours(int atomIndex);

    /**
     * @param strIndex
     * @return the array of atoms containing attachment point(s).
     */
    int[] getAttachAtoms(int strIndex);
}
