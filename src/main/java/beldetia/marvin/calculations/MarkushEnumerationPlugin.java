package beldetia.marvin.calculations;

import beldetia.enumeration.AromUtil;
import beldetia.enumeration.AtomListEnumerator;
import beldetia.enumeration.BondListEnumerator;
import beldetia.enumeration.ExpansionUtil;
import beldetia.enumeration.MolEnumerator;
import beldetia.enumeration.MultiBondEnumerator;
import beldetia.enumeration.RepeatingUnitEnumerator;
import beldetia.enumeration.RgroupEnumerator;
import beldetia.enumeration.SimpleEnumerator;
import beldetia.enumeration.homology.HomologyConversionUtil;
import beldetia.marvin.modelling.struc.Substructure3DSearch;
import beldetia.marvin.plugin.PluginException;
import beldetia.struc.MDocument;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Markush enumeration: expands the R-groups, repeating units, atom lists, bond lists and
 * position-variation bonds of a structure, depth first, and gives the fully expanded
 * structures one by one. Set the molecule and the options, call {@link #run()}, then
 * {@link #getNextStructure()} until it returns null.
 */
public class MarkushEnumerationPlugin {

    private String licenseEnvironment = null;
    private boolean enumerateHomology = false;
    private boolean random = false;
    private int numOfEnums = 0;
    private boolean enumCodeNeeded = false;
    private int coloring = 0;
    private Molecule filter = null;
    private Molecule input = null;

    private RgMolecule defs = null;
    private Deque<MolEnumerator> stack = null;
    private int results = 0;

    /**
     * Sets the licence environment; it is kept as given.
     */
    public void setLicenseEnvironment(String env) {
        licenseEnvironment = env;
    }

    /**
     * Sets whether homology groups (Alkyl, Aryl, ...) are converted to R-groups and enumerated.
     */
    public void setEnumerateHomology(boolean enumerate) {
        enumerateHomology = enumerate;
    }

    /**
     * Sets a query: only the structures that contain it are returned; null returns all.
     */
    public void setFilter(Molecule query) {
        filter = query;
    }

    /**
     * Sets the structure to enumerate, a Molecule or an RgMolecule. Atoms left unselected
     * (SelectionUtil) keep their features unexpanded.
     */
    public void setMolecule(Molecule mol) {
        input = mol;
    }

    /**
     * Sets random enumeration: numOfEnums structures drawn at random.
     */
    public void setRandom(boolean random) {
        this.random = random;
    }

    /**
     * Sets the number of structures to make in random mode.
     */
    public void setNumOfEnums(int n) {
        numOfEnums = n;
    }

    /**
     * Sets whether each structure gets its enumeration code in the property MARKUSH_CODE.
     */
    public void setEnumCodeNeeded(boolean needed) {
        enumCodeNeeded = needed;
    }

    /**
     * Sets the colouring flags; 1: inserted R-group members take the set number of their R atom.
     */
    public void setColoring(int coloring) {
        this.coloring = coloring;
    }

    /**
     * Starts the enumeration: converts homology groups if asked, numbers the atoms of the
     * graph union with the property EnumIndex and prepares the first enumerator.
     * @throws PluginException if no molecule was set
     */
    public void run() throws PluginException {
        if (input == null) {
            throw new PluginException("No molecule to enumerate");
        }
        Molecule mol = enumerateHomology
                ? new HomologyConversionUtil(input, true, false).getConvertedMol() : input.cloneMolecule();
        MoleculeGraph union = mol.getGraphUnion();
        for (int i = 0; i < union.getAtomCount(); i++) {
            union.getAtom(i).putProperty("EnumIndex", i);
        }
        Molecule root = mol;
        defs = null;
        if (mol instanceof RgMolecule) {
            defs = (RgMolecule) mol;
            AromUtil.initAromatize(defs);
            root = defs.getRoot().cloneMolecule();
            if (root.getDocument() == null) {
                new MDocument(root).cloneSets(defs.getDocument());
            }
        }
        stack = new ArrayDeque<MolEnumerator>();
        results = 0;
        MolEnumerator first = expander(root, numOfEnums);
        if (first == null) {
            first = configure(new SimpleEnumerator(), numOfEnums);
            first.setMol(root);
        }
        stack.push(first);
    }

    /**
     * @return the next fully expanded structure, or null at the end
     */
    public Molecule getNextStructure() throws PluginException {
        while (!stack.isEmpty() && !(random && results >= numOfEnums)) {
            MolEnumerator e = stack.peek();
            if (!e.hasMoreElements()) {
                stack.pop();
                continue;
            }
            Molecule m = e.nextElement();
            if (m instanceof RgMolecule) {
                m = withCode(((RgMolecule) m).getRoot(), m);
            }
            MolEnumerator deeper = e instanceof SimpleEnumerator ? null : expander(m, 1);
            if (deeper != null) {
                stack.push(deeper);
            } else {
                results++;
                if (filter == null || contains(m, filter)) {
                    m.valenceCheck();
                    return m;
                }
            }
        }
        stack.clear();
        AromUtil.finishAromatize(defs);
        return null;
    }

    /**
     * @return the first enumerator that expands the molecule, or null if none does
     */
    private MolEnumerator expander(Molecule mol, int n) {
        if (RepeatingUnitEnumerator.findRepeatingUnit(mol) != -1) {
            // the definitions are copied only for a molecule that has a unit to expand
            MolEnumerator ru = configure(new RepeatingUnitEnumerator(), n);
            ru.setMol(defs == null ? mol : withCode(ExpansionUtil.addRgroupDefs(mol, defs), mol));
            if (ru.hasMoreElements()) {
                return ru;
            }
        }
        RgroupEnumerator re = (RgroupEnumerator) configure(new RgroupEnumerator(), n);
        re.setMol(mol, defs);
        if (re.hasMoreElements()) {
            return re;
        }
        MolEnumerator[] next = {new AtomListEnumerator(), new BondListEnumerator(),
                new MultiBondEnumerator()};
        for (MolEnumerator e : next) {
            configure(e, n);
            e.setMol(mol);
            if (e.hasMoreElements()) {
                return e;
            }
        }
        return null;
    }

    /**
     * @return to, holding the enumeration code of from
     */
    private static Molecule withCode(Molecule to, Molecule from) {
        to.setPropertyObject("MARKUSH_CODE", from.getPropertyObject("MARKUSH_CODE"));
        return to;
    }

    private MolEnumerator configure(MolEnumerator e, int n) {
        e.setRandom(random);
        e.setNumOfEnums(n);
        e.setEnumCodeNeeded(enumCodeNeeded);
        e.setEnumerateHomology(enumerateHomology);
        e.setColoring(coloring);
        return e;
    }

    private static boolean contains(Molecule target, Molecule query) {
        Substructure3DSearch search = new Substructure3DSearch();
        search.setMolecules(query, target);
        return search.findFirst();
    }
}
