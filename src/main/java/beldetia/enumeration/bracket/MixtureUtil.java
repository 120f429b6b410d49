/*
 * Classifies Sgroups by the mixture-related types held in mixForTypes (MIX, COM, FOR) and reads
 * the component number of ordered components. Each method is a standalone static check on an
 * Sgroup, a molecule or a caller's type vector.
 */
package beldetia.enumeration.bracket;

import beldetia.common.util.ArrayTools;
import beldetia.common.util.IntVector;
import beldetia.struc.Molecule;
import beldetia.struc.Sgroup;

/**
 * A utility to help with mixture Sgroups.
 */
public class MixtureUtil {

    private MixtureUtil() {
        throw new AssertionError("MixtureUtil is not allowed to be instantiated.");
    }

    public static boolean isMixForSgroup(Sgroup sg) {
        int type = sg.getType();
        return ArrayTools.foundInArray(mixForTypes, type);
    }

    /**
     * Only an ordered COM (type 13) Sgroup whose parent is a MIX (type 9) has a number. The
     * subscript's first character is dropped and the rest parsed, so "c3" gives 3, while a null or
     * non-numeric remainder gives -1.
     */
    public static int getComponentNum(Sgroup sg) {
        int compNum = -1;
        if (sg.getType() == 13 && sg.isOrderedComponentSgroup()
                && sg.getParentSgroup() != null && sg.getParentSgroup().getType() == 9) {
            String s = sg.getSubscript();
            String noString = s == null ? null : s.substring(1);
            try {
                compNum = Integer.parseInt(noString);
            } catch (NumberFormatException e) {
                compNum = -1;
            }
        } else {
            compNum = -1;
        }
        return compNum;
    }

    public static void getRelevantTypes(IntVector neededTypes) {
        if (neededTypes == null) {
            neededTypes = new IntVector();
        }

        for (int type : MixtureUtil.mixForTypes) {
            neededTypes.add(type);
        }
    }

    public static boolean hasComponentSgroup(Molecule q) {
        int nSg = q.getSgroupCount();
        for (int i = 0; i < nSg; i++) {
            Sgroup sg = q.getSgroup(i);
            if (sg.getType() == 13) {
                return true;
            }
        }
        return false;
    }

    private static final int[] mixForTypes = new int[]{
            9,  // MIX
            13, // COM
            8   // FOR
    };
}
