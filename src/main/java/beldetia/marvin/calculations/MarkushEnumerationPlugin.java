package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.Molecule;

/**
 * Markush enumeration.
 */
public class MarkushEnumerationPlugin {

    public void setLicenseEnvironment(String env) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public void setEnumerateHomology(boolean enumerate) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public void setFilter(Molecule query) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public void setMolecule(Molecule mol) {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public void run() throws PluginException {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }

    public Molecule getNextStructure() throws PluginException {
        throw new UnsupportedOperationException("issue 4: enumeration");
    }
}
