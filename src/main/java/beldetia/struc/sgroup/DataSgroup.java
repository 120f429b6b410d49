package beldetia.struc.sgroup;

import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A data S-group (type 10): a named value attached to atoms.
 */
public class DataSgroup extends Sgroup {

    private String fieldName = null;
    private String data = null;
    private String context = null;

    /**
     * Creates an empty data S-group in the molecule.
     */
    public DataSgroup(Molecule parent) {
        super(parent, 10);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String name) {
        fieldName = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * @return the context, e.g. <code>Atom</code> or <code>Molecule</code>
     */
    public String getContext() {
        return context;
    }

    public void setContext(String context) {
        this.context = context;
    }
}
