package beldetia.struc.sgroup;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

import java.util.Map;

/**
 * A superatom S-group (SUP, type 2), an abbreviated group shown expanded.
 */
public class SuperatomSgroup extends Sgroup {

    private MolAtom superAtom = null;

    /**
     * Creates an empty superatom S-group in the molecule.
     */
    public SuperatomSgroup(Molecule parent) {
        super(parent, 2);
    }

    /**
     * @return the pseudo atom labelled with the group's name that stands for the group when it
     *         is shown contracted; it is not in the atom list
     */
    public MolAtom getSuperAtom() {
        if (superAtom == null) {
            superAtom = new MolAtom(136);
            superAtom.setAliasstr(getSubscript());
        }
        return superAtom;
    }

    protected Sgroup cloneSgroup(Molecule mol, Map<MolAtom, MolAtom> atomMap) {
        SuperatomSgroup sg = (SuperatomSgroup) super.cloneSgroup(mol, atomMap);
        sg.superAtom = superAtom == null ? null : superAtom.clone();
        return sg;
    }
}
