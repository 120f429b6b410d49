package beldetia.enumeration;

import beldetia.struc.Molecule;

import java.util.Random;

/**
 * The base of the Markush enumerators. An enumerator expands one Markush feature of a
 * molecule: each call of nextElement gives a structure with that feature replaced by one of
 * its choices (branches). In random mode the enumerations to make are spread over the
 * branches at random.
 */
public abstract class MolEnumerator implements Cloneable {

    /**
     * Picks an index at random with probability proportional to its weight.
     */
    protected static class RandomGenerator {
        private final Random rnd = new Random();

        /**
         * @param weights non-negative weights
         * @return index i with probability weights[i] / sum of weights
         */
        public int generate(double[] weights) {
            double sum = 0;
            for (double w : weights) {
                sum += w;
            }
            double x = rnd.nextDouble() * sum;
            for (int i = 0; i < weights.length; i++) {
                x -= weights[i];
                if (x < 0) {
                    return i;
                }
            }
            return weights.length - 1;
        }
    }

    /** Random enumeration. */
    protected boolean random = false;
    /** The number of structures to make in random mode. */
    protected int numOfEnums = 0;
    /** The number of structures made so far. */
    protected int numOfGeneratedEnumerates = 0;
    /** Weights of the branches in random mode. */
    protected double[] randomPossibilities = null;
    /** The number of structures still to make from each branch, null until first used. */
    protected int[] numOfEnumsFromBranch = null;
    /** Draws the branches in random mode. */
    protected RandomGenerator randomGenerator = new RandomGenerator();
    /** Colouring flags; bit 1: R-group colouring. */
    protected int coloring = 0;

    private boolean enumCodeNeeded = false;
    private boolean enumerateHomology = false;

    /**
     * Sets the molecule to enumerate.
     */
    public abstract void setMol(Molecule mol);

    /**
     * @return true if the enumeration has more elements
     */
    protected abstract boolean hasMoreElements0();

    /**
     * @return the next element, or null
     */
    protected abstract Molecule nextElement0();

    /**
     * @return true if the enumeration has more elements
     */
    public boolean hasMoreElements() {
        return hasMoreElements0();
    }

    /**
     * @return the next structure, or null if there are no more
     */
    public Molecule nextElement() {
        Molecule m = nextElement0();
        if (m != null) {
            numOfGeneratedEnumerates++;
        }
        return m;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * @return the index of the current branch
     */
    protected int getBranchIndex() {
        return 0;
    }

    /**
     * @return the number of branches
     */
    protected int getBranchCount() {
        return 1;
    }

    /**
     * @return a branch index drawn at random
     */
    protected int getRandomBranchIndex() {
        return 0;
    }

    /**
     * Moves to the next branch.
     * @return its index
     */
    protected int incrementAndGetBranchIndex() {
        return 1;
    }

    /**
     * Spreads the enumerations still to make over the branches, one random draw each.
     */
    protected void initNumOfEnumsFromBranch() {
        numOfEnumsFromBranch = new int[getBranchCount()];
        for (int i = numOfEnums - numOfGeneratedEnumerates; i > 0; i--) {
            numOfEnumsFromBranch[getRandomBranchIndex()]++;
        }
    }

    /**
     * Moves past the branches with nothing left to make and takes one from the current branch.
     * @return the index of that branch
     */
    protected int getIndexOfBranchToEnumerateFrom() {
        int i = getBranchIndex();
        while (numOfEnumsFromBranch[i] == 0) {
            i = incrementAndGetBranchIndex();
        }
        numOfEnumsFromBranch[i]--;
        return i;
    }

    public boolean getEnumCodeNeeded() {
        return enumCodeNeeded;
    }

    public void setEnumCodeNeeded(boolean needed) {
        enumCodeNeeded = needed;
    }

    /**
     * Appends an enumeration code to the molecule's <code>MARKUSH_CODE</code> property,
     * codes joined by a dot.
     */
    protected void addMarkushCodeToMolecule(Molecule mol, String code) {
        Object old = mol.getPropertyObject("MARKUSH_CODE");
        mol.setPropertyObject("MARKUSH_CODE", old instanceof String ? old + "." + code : code);
    }

    public boolean isHomologyEnumerated() {
        return enumerateHomology;
    }

    public void setEnumerateHomology(boolean enumerate) {
        enumerateHomology = enumerate;
    }

    /**
     * @return true if inserted R-group members take the colour of their R atom
     */
    public boolean isRgroupColoring() {
        return (coloring & 1) != 0;
    }

    public void setColoring(int coloring) {
        this.coloring = coloring;
    }

    public void setRandom(boolean random) {
        this.random = random;
    }

    public void setNumOfEnums(int n) {
        numOfEnums = n;
    }
}
