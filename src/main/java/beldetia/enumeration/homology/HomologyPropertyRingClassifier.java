package beldetia.enumeration.homology;

/**
 * This interface defines the methods from HomologyRingClassifier that are used
 * by the enumerator
 */
public interface HomologyPropertyRingClassifier {

    /**
     * @param ringIndex
     * @return true if the ring is fused
     */
    public boolean getFused(int ringIndex);

    /**
     * @param ringIndex
     * @return true if the ring is saturated
     */
    public boolean getSaturated(int ringIndex);

    /**
     * @param ringIndex
     * @return true if the ring is unsaturated
     */
    public boolean getUnsaturated(int ringIndex);

    /**
     * @param ringIndex
     * @return the number of atoms in the ring
     */
    public int getNumberOfRingAtoms(int ringIndex);

    /**
     * @param ringIndex
     * @return the number of ring in the ring
     */
    public int getNumberOfRings(int ringIndex);
}
