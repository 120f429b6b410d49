package beldetia.struc;

/**
 * A view of atoms and bonds: adding them to it does not change their parent molecule.
 */
public class SelectionMolecule extends MoleculeGraph {

    /**
     * Creates an empty view.
     */
    public SelectionMolecule() {
    }
}
