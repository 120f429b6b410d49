/*
 * Generates one structure per member of an R-group by picking an R-group atom in mol, cloning mol
 * for each output and putting a clone of the chosen member from rgmol in that atom's place. setMol
 * with a non-null rgmol locates the atom and the member count; with a null rgmol nothing is
 * enumerated. Sequential mode takes members in order, while random mode first weights members by
 * how many structures each expands to and lets the base class choose. Outputs can carry the atom's
 * set color on the inserted member and a Markush code naming the R-group and member used.
 */
package beldetia.enumeration;

import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.SuperatomSgroup;

import java.math.BigInteger;

/**
 * A MolEnumerator to generate structures from the possible R-group substituents.
 */
public class RgroupEnumerator extends MolEnumerator{

    /**
     * Reused for every random weight calculation; it is given the homology setting and a molecule
     * right before counting.
     */
    private ExpansionCounter ec = new ExpansionCounter();

    /**
     * R-group member label, which indicates what reagent was used on a particular node.
     */
    public static final String REAGENT_RGROUP_LABEL = "reagent";

    private Molecule mol = null;
    private RgMolecule rgmol = null;

    /**
     * Index in mol of the R-group atom being replaced, or -1 when there is none; hasMoreElements0
     * checks it first.
     */
    private int rgroupNode = -1;
    /**
     * Position of that atom's R-group definition within rgmol, as returned by findRgroupIndex.
     */
    private int rgroupIndex = -1;
    /**
     * Next member for sequential mode, counting from 0 up to rgroupMemberCount.
     */
    private int rgroupMemberIndex = -1;
    private int rgroupMemberCount = -1;

    /**
     * Returns the first selected R-group atom, in atom index order, whose R-group number has a
     * definition in rgmol; -1 when rgmol is null or no atom qualifies.
     */
    private static int findRgroupNode(Molecule mol, RgMolecule rgmol) {
        if (rgmol == null){
            return -1;
        }

        for (int i = 0, count = mol.getAtomCount(); i < count; i++) {
            MolAtom ma = mol.getAtom(i);

            // 134: R-group atom
            if (SelectionUtil.isSelected(ma) && ma.getAtno() == 134) {
                int rgroup = ma.getRgroup();
                if (rgmol.findRgroupIndex(rgroup) != -1) {
                    return i;
                }
            }
        }

        return -1;
    }



    /**
     * Creates a new RgroupEnumerator. The enumeration part is empty.
     */
    public RgroupEnumerator() {
    }

    /**
     * Set the molecule to enumerate.
     */
    public void setMol(Molecule molecule){
        setMol(molecule, null);
    }

    /**
     * Set the molecule to enumerate.
     */
    public void setMol(Molecule molecule, RgMolecule rgmol){
        this.rgmol = rgmol;

        if (this.rgmol != null){
            // molecule private data preparation
            this.mol = molecule;

            init();

        } else {
            // Clearing rgroupNode is enough to stop enumeration, even though the member index and
            // count keep their old values.
            this.mol = null;
            this.rgroupNode = -1;
        }
    }

    /**
     * @return A clone of this.
     */
    public Object clone() {
        // The molecules are shared rather than copied, while the plain index fields give the copy
        // its own sequential position.
        RgroupEnumerator re = (RgroupEnumerator) super.clone();

        re.mol = mol;
        re.rgmol = rgmol;
        re.rgroupNode = rgroupNode;
        re.rgroupIndex = rgroupIndex;
        re.rgroupMemberIndex = rgroupMemberIndex;
        re.rgroupMemberCount = rgroupMemberCount;
        re.numOfEnums = numOfEnums;

        return re;
    }

    private void init(){
        rgroupNode = findRgroupNode(mol, rgmol);

        if(rgroupNode != -1){
            rgroupIndex = rgmol.findRgroupIndex(mol.getAtom(rgroupNode).getRgroup());

            rgroupMemberCount = rgmol.getRgroupMemberCount(rgroupIndex);
            // Resetting to 0 restarts sequential enumeration whenever a new molecule is set.
            rgroupMemberIndex = 0;
        }
    }

    /**
     * @return true if the enumeration contains more elements.
     */
    protected boolean hasMoreElements0() {
        // Check the original number of members
        boolean retVal = (rgroupNode != -1) && (rgroupMemberIndex < rgroupMemberCount);
        // Random picks never advance rgroupMemberIndex, so in that mode the stop comes from
        // numOfEnums minus numOfGeneratedEnumerates reaching zero.
        if (random && numOfEnums - numOfGeneratedEnumerates <= 0){
            retVal = false;
        }

        return retVal;
    }

    /**
     * Returns the next element of this enumeration, or null if no more
     * elements exist.
     */
    protected Molecule nextElement0(){
        assert random == random; // Make sure we didn't mess this
        // member up.  It's a post-hoc constant.

        if (!hasMoreElements0()) {
            return null;
        }

        return generateOutMol(random);
    }

    protected int getBranchIndex() {
        return rgroupMemberIndex;
    }

    protected int getBranchCount() {
        return rgroupMemberCount;
    }

    protected int getRandomBranchIndex() {
        return randomGenerator.generate(randomPossibilities);
    }

    protected int incrementAndGetBranchIndex() {
        return ++rgroupMemberIndex;
    }

    private Molecule generateOutMol(boolean random) throws IllegalArgumentException {
        Molecule outmol = ExpansionUtil.cloneMolecule(mol);

        if (isRgroupColoring()) {
            // Wrapping the clone in a document and copying mol's sets keeps set membership
            // available for coloring.
            MDocument clonedoc = new MDocument(outmol);
            clonedoc.cloneSets(mol.getDocument());
        }

        // the R-group atom to substitute
        MolAtom atom = outmol.getAtom(rgroupNode);


        int select = 0;
        if (random) {
            // Weights are computed once, on a clone of mol with the R-group definitions added so
            // the counter can see each member, and are reused by later random calls.
            if (randomPossibilities == null) {
                ec.setEnumerateHomology(isHomologyEnumerated());
                Molecule m = ExpansionUtil.addRgroupDefs(mol.cloneMolecule(), rgmol);
                ec.setMolecule(m);

                randomPossibilities = new double[rgroupMemberCount];
                try {
                    BigInteger[] memberCounts = ec.countExpansionsInRgroupMemberNodesLarge(rgroupNode);
                    if (memberCounts == null) {
                        AromUtil.finishAromatize(m);
                    }

                    for (int i = 0; i < rgroupMemberCount; i++) {
                        // A member's weight is its expansion count, so counts 1 and 4 give weights
                        // 1.0 and 4.0; with no counts or a counting error every member gets 1.0.
                        randomPossibilities[i] = memberCounts == null ? 1.0 : memberCounts[i].doubleValue();
                    }
                } catch (ExpansionException e) {
                    for (int i = 0; i < rgroupMemberCount; i++) {
                        randomPossibilities[i] = 1.0;
                    }
                }
            }

            if (numOfEnumsFromBranch == null){
                // Initialize it on first use
                initNumOfEnumsFromBranch();

            }
            select = getIndexOfBranchToEnumerateFrom();

        } else {
            // Post-increment uses the current member and then advances; with 3 members the calls
            // use 0, 1 and 2, after which hasMoreElements0 turns false.
            select = rgroupMemberIndex++;
        }

        // Note, that rgroup members may be shared:
        Molecule rgroupOrig = rgmol.getRgroupMember(rgroupIndex, select);
        // Cloning keeps the aromatization and coloring below from changing the member stored in
        // rgmol.
        Molecule rgroup = rgroupOrig.cloneMolecule();
        // aromatic rgroups:
        rgroup.setValenceCheckEnabled(false);

        AromUtil.aromatize(atom, rgroup);
        AromUtil.markushAromatize(atom, rgroup);

        if (isRgroupColoring()) {
            // Every atom, bond and superatom of the member takes the R-group atom's set sequence,
            // so the substituent gets the same color.
            int color = atom.getSetSeq();
            for (int i = rgroup.getAtomCount() - 1; i >= 0; i--) {
                rgroup.getAtom(i).setSetSeq(color);
            }
            for (int i = rgroup.getBondCount() - 1; i >= 0; i--) {
                rgroup.getBond(i).setSetSeq(color);
            }
            for (int i = rgroup.getSgroupCount() - 1; i >= 0; i--) {
                Sgroup sg = rgroup.getSgroup(i);
                if (sg instanceof SuperatomSgroup) {
                    ((SuperatomSgroup) sg).getSuperAtom().setSetSeq(color);
                }
            }
        }

        ExpansionUtil.insertRgroupMember(outmol, atom, rgroup, true);

        if (getEnumCodeNeeded()) {
            String rGroupMemberIdentifier = null;

            int sgCount = rgroupOrig.getSgroupCount();
            boolean foundReagentCode = false;
            // The identifier comes from the first data sgroup of the original member whose field
            // name equals reagent, ignoring case.
            if(sgCount > 0){
                for (int i = 0; i < sgCount; i++) {
                    Sgroup sg = rgroupOrig.getSgroup(i);
                    // 10: data sgroup
                    if(sg.getType() == 10) {
                        if (((DataSgroup)sg).getFieldName().equalsIgnoreCase(REAGENT_RGROUP_LABEL)) {
                            rGroupMemberIdentifier = ((DataSgroup)sg).getData();
                            foundReagentCode = true;
                            break;
                        }

                    }
                }
            }

            // Otherwise the member's first atom must exist and carry an Integer EnumIndex, which
            // is shown plus one.
            if (!foundReagentCode) {
                //add EnumIndex value of rgroup member
                rGroupMemberIdentifier = (((Integer)rgroupOrig.getAtom(0).getProperty("EnumIndex")).intValue() + 1) + "";
            }

            // R<rgroup number>(<R atom enum index>):<reagent code or member enum index>
            String mCode = "R" + (mol.getAtom(rgroupNode).getRgroup()) + "(" +
                    (((Integer)mol.getAtom(rgroupNode).getProperty("EnumIndex")).intValue() + 1) + ")" +
                    ":" + rGroupMemberIdentifier;
            // For R-group 1 whose atom has EnumIndex 4, with a member EnumIndex of 6 and no
            // reagent, the code is R1(5):7.
            addMarkushCodeToMolecule(outmol, mCode);
        }

        return outmol;
    }

    protected int getEnumeratorLabel() {
        // Returns -1 until an R-group atom has been found.
        return rgroupIndex;
    }
}
