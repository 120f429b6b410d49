package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

/**
 * A multicenter S-group (type 14) of a position-variation bond: its atoms are the atoms that
 * its centre, a multicenter atom (137), stands for.
 */
public class MulticenterSgroup extends Sgroup {

    private MolAtom center = null;

    /**
     * Creates an empty multicenter S-group in the molecule.
     */
    public MulticenterSgroup(Molecule parent) {
        super(parent, 14);
    }

    /**
     * @return the multicenter atom
     */
    public MolAtom getCenter() {
        return center;
    }

    public void setCenter(MolAtom center) {
        this.center = center;
    }

    protected Sgroup cloneSgroup(Molecule mol, Map<MolAtom, MolAtom> atomMap) {
        MulticenterSgroup sg = (MulticenterSgroup) super.cloneSgroup(mol, atomMap);
        sg.center = atomMap.get(center);
        return sg;
    }
}
