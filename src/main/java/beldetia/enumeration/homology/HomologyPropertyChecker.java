/*
 * Static predicates test one candidate structure or ring, chosen by index into a classifier,
 * against a HomologyProperties. A property that is null is treated as unconstrained and passes.
 * isTextNoteOK chains the atom-count, bond-count and attachment checks. hasNonApplicableProperties
 * and hasRingnumberError instead test whether the properties can apply to the homology atom at
 * all, using its alias string.
 */
package beldetia.enumeration.homology;

import beldetia.common.util.IntVector;
import beldetia.struc.MolAtom;
import beldetia.util.IntRange;

import java.util.Set;

/**
 * This class contains the methods that examine R-groups if they match the homology group properties.
 * Two 'isPropOK' checking can be performed: regular mode and 'canReduce' mode. This latter is to provide an initial
 * check so this can lighten the tasks of the regular mode checking.
 * In canReduce mode methods demand greater value for minimum and ignore the maximum.
 *
 */
public class HomologyPropertyChecker {
    
    /**
     * Each set property rejects on its first mismatch. Saturation is read from two separate
     * classifier flags: SATURATED fails only when getUnsaturated is true, and UNSATURATED fails
     * only when getSaturated is true.
     */
    public static boolean isRingPropOK(HomologyProperties homologyProperties, HomologyPropertyRingClassifier homologyRingClassifier, int ringIndex){
        if(homologyProperties.getFuseness() == HomologyProperties.RingTypeType.FUSED && !homologyRingClassifier.getFused(ringIndex)){
            return false;
        }
        if(homologyProperties.getFuseness() == HomologyProperties.RingTypeType.MONOCYCLIC && homologyRingClassifier.getFused(ringIndex)){
            return false;
        }
        if(homologyProperties.getSaturation() == HomologyProperties.SaturationType.SATURATED && homologyRingClassifier.getUnsaturated(ringIndex)){
            return false;
        }
        if(homologyProperties.getSaturation() == HomologyProperties.SaturationType.UNSATURATED && homologyRingClassifier.getSaturated(ringIndex)){
            return false;
        }
        if(homologyProperties.getNumberOfRingAtoms() != null && !homologyProperties.getNumberOfRingAtoms().contains(homologyRingClassifier.getNumberOfRingAtoms(ringIndex))){
            return false;
        }
        if(homologyProperties.getNumberOfRings() != null && !homologyProperties.getNumberOfRings().contains(homologyRingClassifier.getNumberOfRings(ringIndex))){
            return false;
        }
        return true;
    }

    /**
     * The carbon count is the quantity of atomic number 6, and the range tested already merges the
     * SIZE property with any C text note.
     */
    public static boolean isSizeOK(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int critInd){
        int carbonCount = structureClassifier.getQuantityOfAtomType(critInd, 6);
        if(homologyProperties.getNumberOfCarbonAtoms() == null){
            return true;
        }
        if(homologyProperties.getNumberOfCarbonAtoms().contains(carbonCount)){
            return true;
        }
        return false;
    }

    /**
     * An atom with more than two homology-mappable neighbours counts as a branch point. STRAIGHT
     * fails at the first such atom, and BRANCHED needs at least one of them.
     */
    public static boolean isBranchingOK(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int critInd){
        if (homologyProperties.getBranching() == null){
            return true;
        }
        int matchables[] = structureClassifier.getMatchableAtoms(critInd);
        boolean branchedFound = false;
        for(int m: matchables){
            int neighNum = structureClassifier.getHgMappableNeighbours(m).length;
            if(neighNum > 2){
                if( homologyProperties.getBranching() == HomologyProperties.BranchingType.STRAIGHT)
                    return false;
                branchedFound = true;
            }
        }
        if( homologyProperties.getBranching() == HomologyProperties.BranchingType.BRANCHED && !branchedFound ){
            return false;
        }
        return true;
    }

    /**
     * Rejects early when a required minimum exceeds the structure's total hydrogen count (atomic
     * number 1), since no labelled count can exceed it. It then counts isotope-2 and isotope-3
     * hydrogens bonded to matchable atoms. In canReduce mode only the minimums are tested: with a
     * deuterium range of 2-4, a count of 5 fails in regular mode but passes here.
     */
    public static boolean isDTCountOK(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int critInd, boolean canReduce){
        IntRange dRange = homologyProperties.getNumberOfDeuteriums();
        IntRange tRange = homologyProperties.getNumberOfTritiums();
        if(dRange == null && tRange == null){
            return true;
        }
        int matchables[] = structureClassifier.getMatchableAtoms(critInd);
        int neigh[], n;
        int dCount = 0, tCount = 0;
        int numOfH = structureClassifier.getQuantityOfAtomType(critInd, 1);
        if(dRange != null && dRange.min() > numOfH){
            return false;
        }
        if(tRange != null && tRange.min() > numOfH){
            return false;
        }
        for(int m: matchables){
            neigh = structureClassifier.getNeighbours(m);
            for(int j = 0; j < neigh.length; j++){
                n = neigh[j];
                if(structureClassifier.getAtNoOfAtom(n) == 1){ //hydrogen
                    if( structureClassifier.getIsotopeOfAtom(n) == 2 ) {
                        dCount ++;
                    }
                    if( structureClassifier.getIsotopeOfAtom(n) == 3 ) {
                        tCount ++;
                    }
                }
            }
        }
        if(!canReduce){
            if(dRange != null && !dRange.contains(dCount)){ return false;}
            if(tRange != null && !tRange.contains(tCount)){ return false;}
        } else {
            if(dRange != null && dRange.min() > dCount){ return false;}
            if(tRange != null && tRange.min() > tCount){ return false;}
        }
        return true;
    }

    /**
     * The checks run in order and the first failure returns false; attachments are counted per
     * attach atom.
     */
    public static boolean isTextNoteOK(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int strIndex){
        if(!checkAtomNumbers(homologyProperties, structureClassifier, strIndex)){
            return false;
        }
        if(!checkBondNumbers(homologyProperties, structureClassifier, strIndex)){
            return false;
        }
        if( !checkAttachments(homologyProperties, structureClassifier, strIndex, false)) {
            return false;
        }
        return true;
    }

    /**
     * Tallies the attach atoms by atomic number in an array indexed by that number. Each
     * constrained type must then meet its range: two oxygen attach atoms give a count of 2, which
     * satisfies MORE, while a type with no attach atoms fails even ONE.
     */
    private static boolean checkAttachments(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int strIndex, boolean onSingleAtom){
        if( homologyProperties.getAtomTypesWithAttachment().size() == 0) return true;
        int[] attachAtoms = structureClassifier.getAttachAtoms(strIndex);
        int[] attachNumForAtoms = new int[109]; // no constraint for dummy atom, use of 0
        if( ! onSingleAtom){
            for(int attachAtom: attachAtoms)
                attachNumForAtoms[structureClassifier.getAtNoOfAtom(attachAtom)]++;
        } else { // this option is not used at the moment
            IntVector atomIndex = new IntVector();
            int attNo;
            IntVector attachNum = new IntVector();
            for(int attachAtom: attachAtoms){
                if(!atomIndex.contains(attachAtom))
                    atomIndex.add(1);
                else {
                    int position = atomIndex.indexOf(attachAtom);
                    atomIndex.set(position, atomIndex.get(position)+1);
                }
            }
            for(int i = 0, n = atomIndex.size(); i < n; i++){
                attNo = structureClassifier.getAtNoOfAtom(atomIndex.get(i));
                if(attachNumForAtoms[attNo] < attachNum.get(i))
                    attachNumForAtoms[attNo] = attachNum.get(i);
            }
        }

        for(Integer t: homologyProperties.getAtomTypesWithAttachment()){
            IntRange desiredRange = homologyProperties.getAtomTypeAttachment(t).getRange();
            if (!desiredRange.contains(attachNumForAtoms[t])){
                return false;
            }
        }
        return true;
    }

    /**
     * Single bonds are never constrained; only double- and triple-bond ranges are tested.
     */
    private static boolean checkBondNumbers(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int strIndex){
        IntRange doubleBondRange = homologyProperties.getBondTypeRange(2);
        IntRange tripleBondRange = homologyProperties.getBondTypeRange(3);
        if(doubleBondRange != null && !doubleBondRange.contains(structureClassifier.getQuantityOfBonds(strIndex, 2))){
            return false;
        }
        if(tripleBondRange != null && !tripleBondRange.contains(structureClassifier.getQuantityOfBonds(strIndex, 3))){
            return false;
        }
        return true;
    }

    /**
     * Each element with its own range must match exactly. The heteroatom total sums atomic numbers
     * from 2 upward, which excludes hydrogen and carbon, and it also skips any element that has
     * its own constraint. So with Cl1 and X2, chlorines do not count toward the X range.
     */
    private static boolean checkAtomNumbers(HomologyProperties homologyProperties, HomologyPropertyStructureClassifier structureClassifier, int strIndex){
        Set<Integer> types = homologyProperties.getAtomTypesWithConstraint();
        for(Integer t: types){
            if(!homologyProperties.getAtomTypeConstraint(t).contains(structureClassifier.getQuantityOfAtomType(strIndex, t))){
                return false;
            }
        }
        if(homologyProperties.getNumberOfCarbonAtoms() != null && !homologyProperties.getNumberOfCarbonAtoms().contains(structureClassifier.getQuantityOfAtomType(strIndex, 6))){
            return false;
        }
        if(homologyProperties.getNumberOfHeteroAtoms() != null ){
            int heteroNum = 0;
            for (int i = 2; i < 109; i++){
                if( i == 6 ) continue;
                if(types.contains(i)) continue;
                heteroNum += structureClassifier.getQuantityOfAtomType(strIndex, i);
            }
            if( ! homologyProperties.getNumberOfHeteroAtoms().contains(heteroNum)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A range whose minimum is above 0 requires a cyclic alias, and a range with a maximum of 0
     * requires a non-cyclic one. Any other range, for example 0-5, never gives an error.
     */
    public static boolean hasRingnumberError(IntRange numberOfRingAtoms, MolAtom hgAtom){
        // applicability property is considered
        if (numberOfRingAtoms != null) {
            return
                   numberOfRingAtoms.min() > 0 ?
                       !HomologyConstants.isCyclicHomology(hgAtom.getAliasstr())
                       :
                   numberOfRingAtoms.max() == 0 ?
                       HomologyConstants.isCyclicHomology(hgAtom.getAliasstr()):
                        false;
        }
        return false;
    }

    /**
     * Reports true when a set branching, ring-type or saturation property is not applicable on
     * this atom, or when either ring range conflicts with whether the atom's alias is cyclic.
     */
    public static boolean hasNonApplicableProperties(HomologyProperties homologyProperties, MolAtom hgAtom){
        if(homologyProperties.getBranching() != null && !HomologyPropertyTypes.Branching.isApplicableOnAtom(hgAtom)) {return true;}
        if(homologyProperties.getFuseness() != null && !HomologyPropertyTypes.RingType.isApplicableOnAtom(hgAtom)) {return true;}
        if(homologyProperties.getSaturation() != null && !HomologyPropertyTypes.Saturation.isApplicableOnAtom(hgAtom)) {return true;}
        IntRange ringRange = homologyProperties.getNumberOfRingAtoms();
        if (HomologyPropertyChecker.hasRingnumberError(ringRange, hgAtom)) {
            return true;
        }
        ringRange = homologyProperties.getNumberOfRings();
        if (HomologyPropertyChecker.hasRingnumberError(ringRange, hgAtom)) {
            return true;
        }
        return false;
    }

}
