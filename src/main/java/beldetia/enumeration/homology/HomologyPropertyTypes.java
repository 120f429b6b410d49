package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.util.IntRange;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the atom properties reserved by the system, a str ot string
 *         have to retrieve this class to find out which properties are
 *         applicable/reserved etc.
 */
public final class HomologyPropertyTypes {

    /**
     * Each nested class names one reserved atom property and decides which atoms may carry it.
     */
    public final static class Branching {

        /**
         * Indicates whether a carbon homology is branched or not.
         */
        public final static String ATOM_PROPERTY_NAME = "BRANCHING";

        /**
         * Straight carbon chains
         */
        public final static String STRAIGHT = "STR";

        /**
         * Branched carbon chains
         */
        public final static String BRANCHED = "BRA";

        /**
         * Determines whether branching is applicable on a given atom.
         * 
         * @param atom
         * @return true if branching is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            // Only pseudo atoms carry homology properties; any other atom gets false before its
            // alias is read.
            if (!atom.isPseudo()) {
                return false;
            }
            String alias = atom.getAliasstr();
            if (HomologyConstants.isAlkyl(alias) || HomologyConstants.isAlkenyl(alias) || HomologyConstants.isAlkynyl(alias)
                    || HomologyConstants.isCarbonTree(alias) || HomologyConstants.isAnyGroup(alias)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts cycle-type aliases and the any-group alias.
     */
    public final static class Saturation {

        /**
         * Indicates whether a cyclic homology is saturated or not.
         */
        public final static String ATOM_PROPERTY_NAME = "SATURATION";

        /**
         * Saturated cycles
         */
        public final static String SATURATED = "SAT";

        /**
         * Unsaturated cycles
         */
        public final static String UNSATURATED = "UNS";

        /**
         * Determines whether saturation is applicable on a given atom.
         * 
         * @param atom
         * @return true if saturation is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            if (!atom.isPseudo()) {
                return false;
            }
            String alias = atom.getAliasstr();
            if (HomologyConstants.isCycloAlkyl(alias) || HomologyConstants.isAliphaticHeteroCyclyl(alias)
                    || HomologyConstants.isFusedHetero(alias) || HomologyConstants.isAnyCycle(alias) || HomologyConstants.isAnyGroup(alias)) {
                return true;
            }
            return false;
        }
    }

    /**
     * Accepts cycloalkyl, aryl, any-cycle and any-group aliases.
     */
    public final static class RingType {

        /**
         * Indicates whether a cyclic homology is fused or not.
         */
        public final static String ATOM_PROPERTY_NAME = "RINGTYPE";

        /**
         * Fused rings
         */
        public final static String FUSED = "FU";

        /**
         * Monocyclic rings
         */
        public final static String MONOCYCLIC = "MON";

        /**
         * Determines whether ring type is applicable on a given atom.
         * 
         * @param atom
         * @return true if the ring type is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            if (!atom.isPseudo()) {
                return false;
            }
            String alias = atom.getAliasstr();
            if (HomologyConstants.isCycloAlkyl(alias) || HomologyConstants.isAryl(alias) || HomologyConstants.isAnyCycle(alias)
                    || HomologyConstants.isAnyGroup(alias)) {
                return true;
            }
            return false;
        }
    }

    public final static class Size {

        /**
         * Indicates the the size of a carbon homology.
         */
        public final static String ATOM_PROPERTY_NAME = "SIZE";

        /**
         * Separator between sizes
         */
        public final static String SEPARATOR = " ";

        /**
         * A carbon homology with high number of carbons.
         */
        public final static String HIGH = "HI";

        /**
         * A carbon homology with middle number of carbons.
         */
        public final static String MIDDLE = "MID";

        /**
         * A carbon homology with low number of carbons.
         */
        public final static String LOW = "LO";

        /**
         * Creates a string from booleans.
         * 
         * @param low
         * @param middle
         * @param high
         * @return A string concantenation of booleans;
         */
        public final static String getPropertyString(boolean low, boolean middle, boolean high) {
            // Null is returned both when no size is set and when all three are set, so neither
            // case yields a property value.
            if (!low && !middle && !high) {
                return null;
            }
            if (low && middle && high) {
                return null;
            }
            // Sizes always come out in the order LO, MID, HI. For example, low and high give "LO
            // HI".
            StringBuffer size = new StringBuffer();
            if (low) {
                size.append(LOW);
            }
            if (middle) {
                if (size.length() > 0) {
                    size.append(SEPARATOR);
                }
                size.append(MIDDLE);
            }
            if (high) {
                if (size.length() > 0) {
                    size.append(SEPARATOR);
                }
                size.append(HIGH);
            }
            return new String(size);
        }

        /**
         * Determines whether size is applicable on a given atom.
         * 
         * @param atom
         * @return true if the size is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            // Size applies to exactly the atoms that Branching applies to.
            return Branching.isApplicableOnAtom(atom);
        }

    }

    public final static class DeuteriumTritium {

        /**
         * Indicates the number of deuterium and tritium atoms.
         */
        public final static String ATOM_PROPERTY_NAME = "DTCOUNT";

        /**
         * Determines whether D/T count is applicable on a given atom.
         * 
         * @param atom
         * @return true if D/T count is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            // Applies to pseudo atoms whose alias is a homology but not an atomic homology.
            if (atom.isPseudo() && HomologyConstants.isHomology(atom.getAliasstr()) && !HomologyConstants.isAtomicHomology(atom.getAliasstr())) {
                 return true;
            }
            return false;
        }

        /**
         * Creates a property string from two string.
         * 
         * @param deuterium
         *            - count of Deuteriums
         * @param tritium
         *            - count of Tritiums
         * @return the property string
         */
        public final static String getPropertyString(String deuterium, String tritium) {
            // No checking is done here. For example, "2" and "0" give "D2T0".
            return "D" + deuterium + "T" + tritium;
        }

        /**
         * Splits on D and T in either case and checks each non-empty piece with IntRange. For
         * example, "D2T0" gives "", "2", "0"; the leading empty piece is skipped. Letter order and
         * count are not checked, and a string with no letters is checked as a single range.
         */
        public final static boolean isValidPropertyString(String value) {
            String[] split1 = value.split("D|T|d|t");

            for (String s1 : split1) {
                if (s1.length() == 0) {
                    continue;
                }
                if (!IntRange.isValidRangeString(s1)) {
                    return false;
                }
            }
            return true;
        }
    }

    public final static class Textnotes {

        /**
         * Notes about the atom.
         */
        public final static String ATOM_PROPERTY_NAME = "TEXTNOTES";

        /**
         * Separator between text notes
         */
        public final static String SEPARATOR = ",";

        /**
         * Determines whether text notes is applicable on a given atom.
         * 
         * @param atom
         * @return true if text notes is applicable
         */
        public final static boolean isApplicableOnAtom(MolAtom atom) {
            if (atom.isPseudo() && HomologyConstants.isHomology(atom.getAliasstr()) && !HomologyConstants.isAtomicHomology(atom.getAliasstr())) {
                 return true;
            }
            return false;
        }
        
        /**
         * The value is checked by building HomologyProperties from a scratch atom that carries it.
         * A reported property error or any thrown exception means invalid.
         */
        public final static boolean isValidPropertyString(String value) {
            MolAtom atom = new MolAtom(136);
            atom.setAliasstr("CHK");
            atom.putProperty(ATOM_PROPERTY_NAME, value);
            try {
                HomologyProperties prop = new HomologyProperties(atom);
                return !(prop.hasPropertyErrorWithoutException());
            } catch (Exception exc) {
                return false;
            }
        }
    }

    /**
     * Names are added in a fixed order. Size always appears together with Branching, since both
     * use the same test.
     */
    public static String[] getApplicableReservedPropertyNames(MolAtom atom) {
        List<String> reservedPropertiesList = new ArrayList<String>();
        if (Branching.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(Branching.ATOM_PROPERTY_NAME);
        }
        if (Saturation.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(Saturation.ATOM_PROPERTY_NAME);
        }
        if (RingType.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(RingType.ATOM_PROPERTY_NAME);
        }
        if (Size.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(Size.ATOM_PROPERTY_NAME);
        }
        if (DeuteriumTritium.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(DeuteriumTritium.ATOM_PROPERTY_NAME);
        }
        if (Textnotes.isApplicableOnAtom(atom)) {
            reservedPropertiesList.add(Textnotes.ATOM_PROPERTY_NAME);
        }
        return reservedPropertiesList.toArray(new String[0]);
    }

    /**
     * Same order as getApplicableReservedPropertyNames, without any applicability check.
     */
    public static String[] getAllReservedPropertyNames() {
        List<String> res = new ArrayList<String>();
        res.add(Branching.ATOM_PROPERTY_NAME);
        res.add(Saturation.ATOM_PROPERTY_NAME);
        res.add(RingType.ATOM_PROPERTY_NAME);
        res.add(Size.ATOM_PROPERTY_NAME);
        res.add(DeuteriumTritium.ATOM_PROPERTY_NAME);
        res.add(Textnotes.ATOM_PROPERTY_NAME);
        return res.toArray(new String[res.size()]);
    }
}
