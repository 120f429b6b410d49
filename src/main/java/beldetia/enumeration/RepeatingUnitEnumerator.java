package beldetia.enumeration;

import beldetia.enumeration.bracket.PolymerUtil;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;
import beldetia.util.IntRange;

import java.util.Arrays;

/**
 * A MolEnumerator specialized for RepeatingUnit expansions.
 */
public class RepeatingUnitEnumerator extends MolEnumerator{
    /**
     * Returns if there are repeating units in <code>mol</code> and sets <code>
     * dependencies[?]=1</code> for the indexes of the atoms which are part of
     * a repeating unit.
     *
     * @param dependencies int[]
     * @param mol Molecule
     *
     * @return true if there are repeating units in <code>mol</code>,
     *         false otherwise
     */
    static public boolean getDependentAtomsFromRepeatingUnits(int[] dependencies, Molecule mol) {
        // Marks the atoms of selected repeating units owned by mol or, for an RgMolecule, by its
        // root. Entries are only set to 1, never cleared. dependencies must cover every index from
        // mol.indexOf.
        boolean depset = false;

        Molecule parent;
        if(mol instanceof RgMolecule){
            parent = ((RgMolecule)mol).getRoot();
        } else {
            parent = mol;
        }

        for (int i = mol.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sgroup = mol.getSgroup(i);

            if (sgroup instanceof RepeatingUnitSgroup && sgroup.getParentMolecule() == parent &&
                SelectionUtil.isSelected(sgroup) ) {

                for(int j = sgroup.getAtomCount() - 1; j >= 0; j--){

                    dependencies[mol.indexOf(sgroup.getAtom(j))] = 1;
                    depset = true;
                }

            }
        }

        return depset;
    }

    /**
     * @return Index of the RepeatingUnit to enumerate. If more than one
     *        repeatings units are present, only the repeating unit with highest
     *        number of atom will be selected<br>
     *        -1, if there is no repeating unit in <code>molecule</code>.
     */
    public static int findRepeatingUnit(Molecule molecule) {
        // Ties keep the sgroup found first in this backward scan, which is the higher index,
        // because only a strictly larger atom count replaces it.
        int index = -1;

        Molecule parent;
        if(molecule instanceof RgMolecule){
            parent = ((RgMolecule)molecule).getRoot();
        } else {
            parent = molecule;
        }

        for (int i = molecule.getSgroupCount() - 1; i >= 0; i--) {
            Sgroup sgroup = molecule.getSgroup(i);

            if (sgroup instanceof RepeatingUnitSgroup &&
             (!PolymerUtil.isPolymerSgroup(sgroup))&&
             sgroup.getParentMolecule() == parent &&
               SelectionUtil.isSelected(sgroup)) {

                int x = sgroup.findCrossingBonds().length;
                // Ignore sgroups with x > 4
                if (x <= 4 && (index == -1 ||
                         molecule.getSgroup(index).getAtomCount() < sgroup.getAtomCount())) {
                    index = i;
                }
            }
        }
        return index;
    }


    private Molecule mol = null;
    private int repeatingUnitIndex = -1;
    private IntRange range = null;
    private int nextRepetition = -1;
    private int[] randomValues = null;

    private int unitIndex = 0;

    private ExpansionCounter ec = new ExpansionCounter();

    /**
     * Creates a new RepeatingUnitEnumerator which can enumerate the repeating
     * unit. The enumeration part is empty.
     */
    public RepeatingUnitEnumerator(){}

    /**
     * Creates a new RepeatingUnitEnumerator which can enumerate the repeating
     * unit of <code>molecule</code>.
     *
     * @param molecule Molecule
     */
    public RepeatingUnitEnumerator(Molecule molecule){
        setMol(molecule);
    }


    /**
     * Set the molecule to enumerate.
     *
     * @param molecule Molecule
     */
    public void setMol(Molecule molecule){
        this.mol = molecule;

        init();
    }

    private void init() {
        repeatingUnitIndex = findRepeatingUnit(mol);

        if (repeatingUnitIndex != -1) {
            Sgroup sgroup = mol.getSgroup(repeatingUnitIndex);
            int x = sgroup.findCrossingBonds().length;

            // A unit with fewer than two crossing bonds always repeats exactly once.
            if (x > 1) {
                // subscript is a range
                range = new IntRange(sgroup.getSubscript());

                range.setMaxCount(10);
            } else {
                // no subscript
                range = new IntRange("1");
            }
            // A look-ahead value: it holds the repetition to emit next, or -1 once the range is
            // used up. Reading it takes one value from range.
            nextRepetition = getNextRepetition();
        } else {
            range = null;
            nextRepetition = -1;
        }
    }

    private int getNextRepetition() {
        return (range != null && range.hasNext()) ? (range.next()) : -1;
    }

    /**
     * @return true if the enumeration contains more elements.
     */
    protected boolean hasMoreElements0() {
        boolean retVal = (nextRepetition != -1);
        if (random && numOfEnums - numOfGeneratedEnumerates <= 0){
            retVal = false;
        }

        return retVal;
    }

    /**
     * Returns the next element of this enumeration, or null if no more
     * elements exist.
     */
    protected Molecule nextElement0() {
        Molecule mol1 = null;
        if (hasMoreElements0()) {
            mol1 = generateOutMol(random);

            // Random mode leaves the look-ahead alone; getRandomRepetition drains range instead.
            if (!random){
                nextRepetition = getNextRepetition();
            }
        }

        return mol1;
    }

    private Molecule generateOutMol(boolean random) {
        int select = (random) ? getRandomRepetition() : nextRepetition;

        Molecule outMol = (Molecule) mol.clone();
        // To add all repeating unit
        outMol.setValenceCheckEnabled(false);

        boolean colored = ((coloring & 1) != 0) &&
                          (outMol.getSgroup(repeatingUnitIndex).getAtom(0).getSetSeq() != 0);

        RepeatingUnitSgroup repeatingUnit =
            (RepeatingUnitSgroup)outMol.getSgroup(repeatingUnitIndex);
        ExpansionUtil.insertRepeatingPart(outMol, repeatingUnit, select);


        // Only a zero-repetition result of an RgMolecule goes through fixRgroupDefs.
        if (select == 0 && outMol instanceof RgMolecule) {
            outMol = ExpansionUtil.fixRgroupDefs( (RgMolecule) outMol);
        }

        // generate enumeration code
        if(getEnumCodeNeeded()){
            // RU<unit index>:<repetition count>
            addMarkushCodeToMolecule(outMol, "RU" + repeatingUnitIndex + ":" + select);
        }

        return outMol;
    }

    protected int getBranchIndex() {
        return unitIndex;
    }

    protected int getBranchCount() {
        // Fails when no repeating unit was found, since range is then null.
        return range.size();
    }

    protected int getRandomBranchIndex() {
        return randomGenerator.generate(randomPossibilities);
    }

    protected int incrementAndGetBranchIndex() {
        return ++unitIndex;
    }

    /**
     * On the first call, slot 0 takes the look-ahead value and the rest of range fills the
     * remaining slots. For "1-3", that gives {1,2,3}. Range is left exhausted, so this relies on
     * range.size() matching the value count.
     */
    private int getRandomRepetition(){
        if(randomPossibilities == null){
            // count the possibilities from each unit

            // 1: collect possible unit repetitions
            randomValues = new int[range.size()];
            randomValues[0] = nextRepetition;
            int i = 0;
            while(range.hasNext()){
                randomValues[++i] = range.next();
            }

            randomPossibilities = new double[randomValues.length];
            double multi = 1.0;
            try {
                ec.setEnumerateHomology(isHomologyEnumerated());
                ec.setMolecule(mol);
                // multi is how many expansions the unit's children allow. On failure it falls back
                // to 1.0.
                multi = ec.countRepUnitChildrenExpansionsLarge(repeatingUnitIndex).doubleValue();
            } catch (ExpansionException e) {
                e.printStackTrace();
                multi = 1.0;
            }

            // Below 1.5 every count is weighted equally. Otherwise repetition r weighs multi^r, so
            // with multi=2, {1,2,3} weigh 2, 4 and 8.
            if(multi < 1.5){
                Arrays.fill(randomPossibilities, 1.0);
            }else{
                for (i = 0; i < randomPossibilities.length; i++) {
                    // All of them has the same number of children possibilities, to avoid overflow,
                    // this is calculated after the children possibilities
                    randomPossibilities[i] = Math.pow(multi, randomValues[i]);
                }
            }
        }

        if (numOfEnumsFromBranch == null){
            // Initialize it on first use
            initNumOfEnumsFromBranch();
        }
        int branchIndex = getIndexOfBranchToEnumerateFrom();

        // The chosen branch index maps straight to a repetition count.
        return randomValues[branchIndex];
    }

    public Object clone() {
        RepeatingUnitEnumerator rue = (RepeatingUnitEnumerator)super.clone();

        rue.mol = mol;
        rue.repeatingUnitIndex = repeatingUnitIndex;
        rue.nextRepetition = nextRepetition;
        // The copy gets its own range position.
        rue.range = range == null ? null : range.clone();

        return rue;
    }
}
