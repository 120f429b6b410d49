package beldetia.struc;

/**
 * The document of a structure. It holds the atom and bond set colours as MRV writes them,
 * e.g. <code>0:N,1:#FF0000</code>.
 */
public class MDocument {

    private String atomSetRGB = null;
    private String bondSetRGB = null;

    /**
     * Creates a document for the molecule; the molecule's getDocument() then returns it.
     */
    public MDocument(Molecule mol) {
        mol.setDocument(this);
    }

    /**
     * Copies the atom and bond set colours of the source. Nothing happens for null.
     */
    public void cloneSets(MDocument source) {
        if (source != null) {
            atomSetRGB = source.atomSetRGB;
            bondSetRGB = source.bondSetRGB;
        }
    }

    public String getAtomSetRGB() {
        return atomSetRGB;
    }

    public void setAtomSetRGB(String rgb) {
        atomSetRGB = rgb;
    }

    public String getBondSetRGB() {
        return bondSetRGB;
    }

    public void setBondSetRGB(String rgb) {
        bondSetRGB = rgb;
    }
}
