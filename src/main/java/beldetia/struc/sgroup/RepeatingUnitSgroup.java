package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A structural repeating unit (SRU, type 4). Its subscript is <code>n</code> for a polymer or
 * a range such as <code>1-3</code> for a Markush repeating unit.
 */
public class RepeatingUnitSgroup extends Sgroup {

    private boolean flipped = false;

    /**
     * Creates an empty repeating unit in the molecule.
     */
    public RepeatingUnitSgroup(Molecule parent) {
        super(parent, 4);
    }

    /**
     * @return true for a head-to-head connection
     */
    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}
