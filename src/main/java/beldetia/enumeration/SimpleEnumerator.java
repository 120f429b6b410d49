/*
 * Hands out one molecule: setMol stores it and arms the one-shot flag, and nextElement0 returns a
 * selected copy and clears the flag, so later calls return null.
 */
package beldetia.enumeration;

import beldetia.struc.Molecule;

/**
 * This is a simple MolEnumerator which returns only one
 * element.
 */
public class SimpleEnumerator extends MolEnumerator{

    private Molecule mol = null;
    private boolean more = false;


    public SimpleEnumerator(){
    }


    public SimpleEnumerator(Molecule molP){
	setMol(molP);
    }


    public void setMol(Molecule molP){
	mol = molP;
	more = true;
    }


    public Object clone(){
	SimpleEnumerator se = (SimpleEnumerator) super.clone();
	se.mol = mol;
	return se;
    }


    public boolean hasMoreElements0(){
	// While the inherited random flag is set, this stays true, so nextElement0 returns a fresh
	// selected copy on every call.
	return more || random;
    }

    public void setRandom(boolean random) {
        super.setRandom(random);
    }


    protected Molecule nextElement0(){
	if (hasMoreElements0()){
	    Molecule m = mol.cloneMolecule();
	    SelectionUtil.select(m);
	    more = false;
	    return m;
	}
	return null;
    }

}
