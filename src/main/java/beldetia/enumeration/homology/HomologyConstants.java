/*
 * Recognizes homology group names in atom aliases and maps them to numeric type codes. Every
 * lookup first normalizes the name with getUniformAlias (lowercase, spaces removed) and then
 * searches the synonym arrays, whose first entry serves as the standard name. Names fall into
 * handled groups, converted groups and user-defined groups. The user-defined names come from the
 * .mrv files in the convDefPath dot file directory; they are read on the first
 * isConvertibleHomology call and cached in homologiesInDir. The molecule-level checks scan atoms
 * with these predicates.
 */
package beldetia.enumeration.homology;

import beldetia.common.util.ArrayTools;
import beldetia.enumeration.SelectionUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.MoleculeGraph;
import beldetia.struc.RgMolecule;
import beldetia.util.DotfileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomologyConstants {
    /**
     * Throws so the class cannot be instantiated even through reflection; all members are static.
     */
    private HomologyConstants() {
        throw new AssertionError("HomologyConstants is not allowed to be instantiated.");
    }

    /**
     * Builds the R-atom alias that aliasToHomology parses back: ("alkyl", 3) gives "alkyl (R3)". A
     * null name yields an empty string rather than a bare suffix.
     */
    public static String getAliasStr(String homologyName, int rgID) {
        if (homologyName == null) {
            return "";
        }
        return homologyName + " (R" + rgID + ")";
    }

    /**
     * Takes everything before the last space as the group name and returns it unnormalized, but
     * only if it is a handled or convertible homology. For example "any group (R1)" gives "any
     * group", since "anygroup" is among the converted names. A string without a space, or with an
     * unknown name, gives null.
     */
    public static String aliasToHomology(String aliasStr) {
        if (aliasStr == null) {
            return null;
        }
        int pos = aliasStr.lastIndexOf(' ');
        if (pos < 0) {
            return null;
        }
        String subStr = aliasStr.substring(0, pos);
        if (!(isConvertibleHomology(subStr) || isHandledHomology(subStr))) {
            return null;
        }
        return subStr;
    }

    /**
     * An atom counts only if its atomic number is 134 and its alias parses through
     * aliasToHomology, i.e. has the "name (Rn)" shape with a known name before the last space.
     */
    public static boolean isHomologyRAtom(MolAtom atom) {
        if (atom.getAliasstr() != null && atom.getAtno() == 134) {
            return (aliasToHomology(atom.getAliasstr()) != null);
        }
        return false;
    }

    /**
     * Each synonym array lists the accepted names of one group, and element 0 is the standard name
     * returned by getStandardHomologyName, so reordering changes that result. Entries must be
     * lowercase and space-free because every lookup compares against getUniformAlias output.
     */
    private final static String[] ALKYL = {"alkyl", "chk"};
    private final static String[] ARYL = {"carboaryl", "aryl", "ary"};
    private final static String[] CYCLO_ALKYL = {"carboalicyclyl", "cycloalkyl", "cyc"};
    private final static String[] ALKENYL = {"alkenyl", "che"};
    private final static String[] ALKYNYL = {"alkynyl", "chy"};
    private final static String[] CARBON_TREE = {"carbontree", "acycliccarbon"};
    private final static String[] HETERO_ARYL = {"heteromonoaryl", "heteroaryl", "hea"};
    private final static String[] HETERO_CYC = {"heteromonoalicyclyl", "aliphaticheterocyclyl", "het", "heterocycle", "heterocyclyl"};
    private final static String[] FUSED_HETERO = {"fusedheterocyclyl", "fusedhetero", "hef"};
    private final static String[] ANY_CYCLE = {"cyclyl", "anyring", "anycyclyl"};
    private final static String[] RING_SEGMENT = {"ringsegment"};
    private final static String[] UNKNOWN = {"unknown", "unk"};
    private final static String[] METAL = {"metal", "mx"};
    private final static String[] ALKALI_METAL = {"alkalimetal", "amx"};
    private final static String[] OTHER_METAL = {"othermetal", "a35"};
    private final static String[] TRANSITION_METAL = {"transitionmetal", "trm"};
    private final static String[] LANTHANIDE = {"lanthanide", "lan"};
    private final static String[] ACTINIDE = {"actinide", "act"};
    private final static String[] ANYATOM = {"anyatom"};

    private final static String[] ANYGROUP = {"any", "xx", "anygroup"};
    /**
     * ACYL and FLUOR_CHROM are empty, so they match no name and are never entered in
     * homologyGroupTypeMap.
     */
    private final static String[] ACYL = new String[]{};
    private final static String[] HALOGEN = {"halogen", "hal"};
    private final static String[] FLUOR_CHROM = new String[]{};

    private final static String[] PROTECTING = {"protecting", "prt"};

    // groups handled partially or totally
    private final static String[][] handledHomologies = new String[][]{
            ALKYL, ARYL, CYCLO_ALKYL,
            ALKENYL, ALKYNYL, CARBON_TREE,
            HETERO_ARYL, HETERO_CYC, FUSED_HETERO, ANY_CYCLE, RING_SEGMENT,
            UNKNOWN, METAL, ALKALI_METAL, OTHER_METAL, TRANSITION_METAL, LANTHANIDE, ACTINIDE,
            ANYATOM
    };

    /**
     * Only ANYGROUP's names can match here, since ACYL is empty; isTranslatedToHomology reads this
     * list.
     */
    private final static String[][] translatedToHomology = new String[][]{
            ACYL, ANYGROUP
    };

    // groups checked separately and converted to their appropriate type
    private final static String[][] convertedHomologies = new String[][]{
            ACYL, HALOGEN, FLUOR_CHROM, PROTECTING, ANYGROUP
    };

    // names of the user-defined groups found in the dot file directory, loaded lazily
    private static String[] homologiesInDir = null;

    /**
     * Groups that stand for a single atom rather than a fragment; HALOGEN appears here although it
     * is a converted group, not a handled one.
     */
    private final static String[][] atomicHomologies = new String[][]{
            HALOGEN, ANYATOM, METAL, ALKALI_METAL, OTHER_METAL, TRANSITION_METAL, LANTHANIDE, ACTINIDE
    };

    /**
     * The metal subset of atomicHomologies, read by isMetallicHomology.
     */
    private final static String[][] metallicHomologies = new String[][]{
            METAL, ALKALI_METAL, OTHER_METAL, TRANSITION_METAL, LANTHANIDE, ACTINIDE
    };

    /**
     * Type codes returned by getHomologyTypeIndex run 0 to 21 without gaps, matching
     * NUMBER_OF_TYPES. A new type needs a new code, an entry in the static block and an updated
     * count.
     */
    public static final int ANYATOM_TYPE = 0;
    public static final int ALKYL_TYPE = 1;
    public static final int ARYL_TYPE = 2;
    public static final int CYCLO_ALKYL_TYPE = 3;
    public static final int ALKENYL_TYPE = 4;
    public static final int ALKYNYL_TYPE = 5;
    public static final int CARBON_TREE_TYPE = 6;
    public static final int HETERO_ARYL_TYPE = 7;
    public static final int HETERO_CYC_TYPE = 8;
    public static final int FUSED_HETERO_TYPE = 9;
    public static final int ANY_CYCLE_TYPE = 10;
    public static final int RING_SEGMENT_TYPE = 11;
    public static final int UNKNOWN_TYPE = 12;
    public static final int METAL_TYPE = 13;
    public static final int ALKALI_METAL_TYPE = 14;
    public static final int OTHER_METAL_TYPE = 15;
    public static final int TRANSITION_METAL_TYPE = 16;
    public static final int LANTHANIDE_TYPE = 17;
    public static final int ACTINIDE_TYPE = 18;
    public static final int ANYGROUP_TYPE = 19;
    public static final int HALOGEN_TYPE = 20;
    public static final int PROTECTING_TYPE = 21;

    public static final int NUMBER_OF_TYPES = 22;

    /**
     * Type-code subsets for callers that treat whole families alike; they hold codes, not names.
     */
    public static final int[] ACYCLIC_CARBONS = {ALKYL_TYPE, ALKENYL_TYPE, ALKYNYL_TYPE};
    public static final int[] CYCLIC_GROUPS = {ARYL_TYPE, CYCLO_ALKYL_TYPE,
            HETERO_ARYL_TYPE, HETERO_CYC_TYPE, FUSED_HETERO_TYPE};
    public static final int[] METALLIC_GROUPS = {
            ACTINIDE_TYPE, ALKALI_METAL_TYPE, LANTHANIDE_TYPE,
            METAL_TYPE, TRANSITION_METAL_TYPE, OTHER_METAL_TYPE};

    /**
     * Filled once in the static block below from every synonym of each group, so any synonym maps
     * to its group's code. A name listed in two arrays would keep the code from the later put.
     */
    private static final HashMap<String, Integer> homologyGroupTypeMap = new HashMap<>();

    static {
        addGroupToMap(ALKYL, ALKYL_TYPE);
        addGroupToMap(ARYL, ARYL_TYPE);
        addGroupToMap(CYCLO_ALKYL, CYCLO_ALKYL_TYPE);

        addGroupToMap(ALKENYL, ALKENYL_TYPE);
        addGroupToMap(ALKYNYL, ALKYNYL_TYPE);
        addGroupToMap(CARBON_TREE, CARBON_TREE_TYPE);

        addGroupToMap(HETERO_ARYL, HETERO_ARYL_TYPE);
        addGroupToMap(HETERO_CYC, HETERO_CYC_TYPE);
        addGroupToMap(FUSED_HETERO, FUSED_HETERO_TYPE);
        addGroupToMap(ANY_CYCLE, ANY_CYCLE_TYPE);
        addGroupToMap(RING_SEGMENT, RING_SEGMENT_TYPE);


        addGroupToMap(UNKNOWN, UNKNOWN_TYPE);
        addGroupToMap(METAL, METAL_TYPE);
        addGroupToMap(ALKALI_METAL, ALKALI_METAL_TYPE);
        addGroupToMap(OTHER_METAL, OTHER_METAL_TYPE);
        addGroupToMap(TRANSITION_METAL, TRANSITION_METAL_TYPE);
        addGroupToMap(LANTHANIDE, LANTHANIDE_TYPE);
        addGroupToMap(ACTINIDE, ACTINIDE_TYPE);

        addGroupToMap(ANYATOM, ANYATOM_TYPE);
        addGroupToMap(ANYGROUP, ANYGROUP_TYPE);
        addGroupToMap(HALOGEN, HALOGEN_TYPE);

        addGroupToMap(PROTECTING, PROTECTING_TYPE);
    }

    public static final String enumDefPath = "homology/enumeration_only";
    public static final String convDefPath = "homology/user_def_groups";

    /**
     * Puts each synonym with the same type; callers pass names that are already normalized.
     */
    private static void addGroupToMap(String[] hgs, Integer type) {
        for (int index = 0; index < hgs.length; index++) {
            homologyGroupTypeMap.put(hgs[index], type);
        }
    }

    /**
     * Normalizes the alias and looks it up in the type map: "Che" gives ALKENYL_TYPE (4) and "Hal"
     * gives HALOGEN_TYPE (20). Any unlisted name, including user-defined ones, gives -1. The alias
     * must be non-null, since it is lowercased first.
     */
    public static int getHomologyTypeIndex(String alias) {
        String key = getUniformAlias(alias.toLowerCase());
        if (homologyGroupTypeMap.containsKey(key)) {
            return homologyGroupTypeMap.get(key);
        }
        return -1;
    }

    /**
     * Checks the normalized alias against every converted group, then against the cached
     * user-defined names, loading them on first use. A user file named "My Group.mrv" makes both
     * "my group" and "MyGroup" convertible.
     */
    public static boolean isConvertibleHomology(String alias) {
        if (alias == null) {
            return false;
        }
        boolean preDef = false;
        for (String[] convHomology : convertedHomologies) {
            preDef |= ArrayTools.foundInArray(convHomology, getUniformAlias(alias));
        }

        // Loaded once: loadHomologiesInDir always leaves a non-null array, so a missing directory
        // is not looked up again.
        if (homologiesInDir == null) {
            loadHomologiesInDir();
        }
        boolean foundInDir = HomologyConstants.homologiesInDir != null ?
                ArrayTools.foundInArray(HomologyConstants.homologiesInDir, getUniformAlias(alias))
                : false;

        return preDef || foundInDir;
    }

    /**
     * Sets an empty array before any file access, so later callers see the directory as loaded
     * even when it is missing or unreadable.
     */
    private static void loadHomologiesInDir() {
        HomologyConstants.homologiesInDir = new String[0];
        File dir = DotfileUtil.getDotFile(HomologyConstants.convDefPath);
        if (dir == null) {
            return;
        }
        String[] files = dir.list();
        if (files == null) {
            return;
        }
        List<String> names = new ArrayList<>();
        for (String f : files) {
            // Splitting on dots keeps only names with exactly one dot and the lowercase extension
            // "mrv". For example "Alkyl Chain.mrv" adds "alkylchain", while "a.b.mrv" and "x.MRV"
            // are skipped.
            String[] name = f.split("\\.");
            if (name.length != 2 || !name[1].equals("mrv")) {
                continue;
            } else {
                names.add(getUniformAlias(name[0]));
            }
        }
        // When no file qualifies, the empty array set at the start stays in place.
        if (names.size() > 0) {
            HomologyConstants.homologiesInDir = new String[names.size()];
            for (int i = 0; i < names.size(); i++) {
                HomologyConstants.homologiesInDir[i] = names.get(i);
            }
        }
    }

    /**
     * True when the normalized alias is a synonym in any handled group; user-defined names never
     * count here.
     */
    public static boolean isHandledHomology(String alias) {
        if (alias == null) {
            return false;
        }
        for (String[] handledHomology : handledHomologies) {
            if (ArrayTools.foundInArray(handledHomology, getUniformAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handled names are checked first, so only a name that is not handled reaches
     * isConvertibleHomology and its directory load.
     */
    public static boolean isHomology(String alias) {
        if (alias == null) {
            return false;
        }
        return isHandledHomology(alias) || isConvertibleHomology(alias);
    }

    /**
     * Same synonym search as isHandledHomology but over atomicHomologies, so "hal" counts while
     * "alkyl" does not.
     */
    public static boolean isAtomicHomology(String alias) {
        if (alias == null) {
            return false;
        }
        for (String[] homology : atomicHomologies) {
            if (ArrayTools.foundInArray(homology, getUniformAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Limits the atomic check to the six metal families: "lan" counts, "hal" does not.
     */
    public static boolean isMetallicHomology(String alias) {
        if (alias == null) {
            return false;
        }
        for (String[] homology : metallicHomologies) {
            if (ArrayTools.foundInArray(homology, getUniformAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Covers every family that names a whole ring system; isCyclicHomology adds ring segments on
     * top of this.
     */
    public static boolean isFullCyclicHomology(String pseudoStr) {
        if (pseudoStr == null) {
            return false;
        }
        return isCycloAlkyl(pseudoStr) ||
                isAryl(pseudoStr) ||
                isHeteroAryl(pseudoStr) ||
                isAliphaticHeteroCyclyl(pseudoStr) ||
                isFusedHetero(pseudoStr) ||
                isAnyCycle(pseudoStr);
    }

    public static boolean isCyclicHomology(String pseudoStr) {
        if (pseudoStr == null) {
            return false;
        }
        return isFullCyclicHomology(pseudoStr) || isRingSegment(pseudoStr);
    }

    /**
     * Only aryl and heteroaryl synonyms count as aromatic; cycloalkyl, aliphatic hetero and fused
     * hetero names do not.
     */
    public static boolean isAromaticHomology(String pseudoStr) {
        if (pseudoStr == null) {
            return false;
        }
        return isAryl(pseudoStr) || isHeteroAryl(pseudoStr);
    }

    /**
     * True only for ANYGROUP's names, since ACYL is empty: "XX" and "Any Group" both give true.
     */
    public static boolean isTranslatedToHomology(String alias) {
        if (alias == null) {
            return false;
        }
        for (String[] t : translatedToHomology) {
            if (ArrayTools.foundInArray(t, getUniformAlias(alias))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the root first, then every member of every R-group, and returns at the first hit.
     */
    private static boolean hasRgMolHomology(RgMolecule target) {
        if (hasMolHomology(target.getRoot())) {
            return true;
        }
        int rgroupCount = target.getRgroupCount();
        for (int i = 0; i < rgroupCount; i++) {
            int rgroupMemberCount = target.getRgroupMemberCount(i);
            for (int j = 0; j < rgroupMemberCount; j++) {
                if (hasMolHomology(target.getRgroupMember(i, j))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * An atom counts only when it is a pseudo atom with a homology alias and SelectionUtil reports
     * it selected, so an unselected homology atom leaves the result false.
     */
    private static boolean hasMolHomology(Molecule target) {
        if (target == null) {
            return false;
        }
        for (int i = 0; i < target.getAtomCount(); i++) {
            MolAtom atom = target.getAtom(i);
            String alias = atom.getAliasstr();
            if (atom.isPseudo() && (alias != null) &&
                    isHomology(alias) && SelectionUtil.isSelected(atom)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dispatches on the runtime type so that homology atoms inside the R-group members of an
     * RgMolecule are found too; a plain Molecule is scanned directly.
     */
    public static boolean containsHomology(Molecule target) {
        if (target == null) {
            return false;
        }
        if (target instanceof RgMolecule) {
            return hasRgMolHomology((RgMolecule) target);
        } else {
            return hasMolHomology(target);
        }
    }


    /**
     * Lowercases and strips spaces only, so "Hetero Aryl" becomes "heteroaryl" while tabs and
     * hyphens stay. Deleting from the end keeps the indices still to be visited valid. Null is
     * returned unchanged.
     */
    private static String getUniformAlias(String alias) {
        if (alias == null) {
            return alias;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(alias.toLowerCase());
        for (int index = sb.length() - 1; index >= 0; index--) {
            if (sb.charAt(index) == ' ') {
                sb.deleteCharAt(index);
            }
        }
        return sb.toString();
    }

    /**
     * Each predicate below tests whether the normalized string is in one synonym array, so
     * matching ignores case and spaces: isAlkyl("CHK") is true.
     */
    public static boolean isAlkyl(String pseudoStr) {
        return ArrayTools.foundInArray(ALKYL, getUniformAlias(pseudoStr));
    }

    public static boolean isAryl(String pseudoStr) {
        return ArrayTools.foundInArray(ARYL, getUniformAlias(pseudoStr));
    }

    public static boolean isCycloAlkyl(String pseudoStr) {
        return ArrayTools.foundInArray(CYCLO_ALKYL, getUniformAlias(pseudoStr));
    }

    public static boolean isAlkenyl(String pseudoStr) {
        return ArrayTools.foundInArray(ALKENYL, getUniformAlias(pseudoStr));
    }

    public static boolean isAlkynyl(String pseudoStr) {
        return ArrayTools.foundInArray(ALKYNYL, getUniformAlias(pseudoStr));
    }

    public static boolean isCarbonTree(String pseudoStr) {
        return ArrayTools.foundInArray(CARBON_TREE, getUniformAlias(pseudoStr));
    }

    public static boolean isHeteroAryl(String pseudoStr) {
        return ArrayTools.foundInArray(HETERO_ARYL, getUniformAlias(pseudoStr));
    }

    public static boolean isAliphaticHeteroCyclyl(String pseudoStr) {
        return ArrayTools.foundInArray(HETERO_CYC, getUniformAlias(pseudoStr));
    }

    public static boolean isFusedHetero(String pseudoStr) {
        return ArrayTools.foundInArray(FUSED_HETERO, getUniformAlias(pseudoStr));
    }

    public static boolean isAnyCycle(String pseudoStr) {
        return ArrayTools.foundInArray(ANY_CYCLE, getUniformAlias(pseudoStr));
    }

    public static boolean isRingSegment(String pseudoStr) {
        return ArrayTools.foundInArray(RING_SEGMENT, getUniformAlias(pseudoStr));
    }

    public static boolean isUnknown(String pseudoStr) {
        return ArrayTools.foundInArray(UNKNOWN, getUniformAlias(pseudoStr));
    }

    public static boolean isMetal(String pseudoStr) {
        return ArrayTools.foundInArray(METAL, getUniformAlias(pseudoStr));
    }

    public static boolean isAlkaliMetal(String pseudoStr) {
        return ArrayTools.foundInArray(ALKALI_METAL, getUniformAlias(pseudoStr));
    }

    public static boolean isOtherMetal(String pseudoStr) {
        return ArrayTools.foundInArray(OTHER_METAL, getUniformAlias(pseudoStr));
    }

    public static boolean isTransitionMetal(String pseudoStr) {
        return ArrayTools.foundInArray(TRANSITION_METAL, getUniformAlias(pseudoStr));
    }

    public static boolean isLanthanide(String pseudoStr) {
        return ArrayTools.foundInArray(LANTHANIDE, getUniformAlias(pseudoStr));
    }

    public static boolean isActinide(String pseudoStr) {
        return ArrayTools.foundInArray(ACTINIDE, getUniformAlias(pseudoStr));
    }

    public static boolean isAnyAtom(String pseudoStr) {
        return ArrayTools.foundInArray(ANYATOM, getUniformAlias(pseudoStr));
    }

    public static boolean isAnyGroup(String pseudoStr) {
        return ArrayTools.foundInArray(ANYGROUP, getUniformAlias(pseudoStr));
    }

    public static boolean isProtecting(String hgName) {
        return ArrayTools.foundInArray(HomologyConstants.PROTECTING, getUniformAlias(hgName));
    }

    /**
     * Equals the standard name PROTECTING[0].
     */
    public static final String protectingName = "protecting";

    /**
     * Searches handled groups, then converted ones, and returns element 0 of the first array
     * holding the normalized name: "chk" gives "alkyl" and "Hal" gives "halogen". An unknown name
     * comes back normalized, e.g. "My Group" as "mygroup".
     */
    public static String getStandardHomologyName(String hgName) {
        String lowerHgName = getUniformAlias(hgName);
        for (String[] groupName : handledHomologies) {
            if (ArrayTools.foundInArray(groupName, lowerHgName)) {
                return groupName[0];
            }
        }
        for (String[] groupName : convertedHomologies) {
            if (ArrayTools.foundInArray(groupName, lowerHgName)) {
                return groupName[0];
            }
        }
        return lowerHgName;
    }

    /**
     * Uses the same search order as getStandardHomologyName but returns the whole synonym array.
     * That is the internal static array itself, so callers must not modify it. An unknown name
     * yields a one-element array holding its normalized form.
     */
    public static String[] getAlternativeHomologyNames(String hgName) {
        String lowerHgName = getUniformAlias(hgName);
        for (String[] groupName : handledHomologies) {
            if (ArrayTools.foundInArray(groupName, lowerHgName)) {
                return groupName;
            }
        }
        for (String[] groupName : convertedHomologies) {
            if (ArrayTools.foundInArray(groupName, lowerHgName)) {
                return groupName;
            }
        }
        String[] ret = new String[1];
        ret[0] = lowerHgName;
        return ret;
    }

    /**
     * Scans the graph union so atoms of every part of the query are included. An atom counts if it
     * is a pseudo atom, HomologyConversionUtil does not report the equal-translation property for
     * it, and its alias is convertible.
     */
    public static boolean containsQueryConvertibleHomology(Molecule query) {
        MoleculeGraph union = query.getGraphUnion();
        int n = union.getAtomCount();
        for (int i = 0; i < n; i++) {
            MolAtom atom = union.getAtom(i);
            if (atom.isPseudo() && (!HomologyConversionUtil.hasEqualTranslationProperty(atom)) &&
                    isConvertibleHomology(atom.getAliasstr())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first atom that isHomologyRAtom accepts.
     */
    public static boolean hasHomologyRAtom(Molecule mol) {
        int n = mol.getGraphUnion().getAtomCount();
        for (int i = 0; i < n; i++) {
            if (isHomologyRAtom(mol.getAtom(i))) {
                return true;
            }
        }
        return false;
    }
}
