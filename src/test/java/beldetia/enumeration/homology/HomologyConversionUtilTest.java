/*
 * Checks how HomologyConversionUtil turns homology pseudo atoms into R-groups, using small chains
 * built by the chain helper. The tests cover the R-group definitions and the atom map it builds
 * and the filtering of definitions by atom properties. They also cover query-mode flattening, user
 * definition files, unhandled homologies, attachment points and deconversion. The convert, members
 * and carbons helpers reduce a result to counts and strings for the assertions.
 */
package beldetia.enumeration.homology;

import beldetia.formats.MolExporter;
import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class HomologyConversionUtilTest {

    /** A chain of atoms: element symbols, or pseudo atom labels. */
    static Molecule chain(String... atoms) {
        Molecule m = new Molecule();
        for (int i = 0; i < atoms.length; i++) {
            MolAtom a;
            // A label that numOf rejects with IllegalArgumentException becomes a pseudo atom (136)
            // carrying the label as its alias.
            try {
                a = new MolAtom(MolAtom.numOf(atoms[i]));
            } catch (IllegalArgumentException e) {
                a = new MolAtom(136);
                a.setAliasstr(atoms[i]);
            }
            m.add(a);
            if (i > 0) {
                // Each atom is bonded to the one before it, so the labels form an unbranched
                // chain.
                m.add(new MolBond(m.getAtom(i - 1), a));
            }
        }
        return m;
    }

    /**
     * Converts with the given enumerate and query flags and returns the result as an R-group
     * molecule.
     */
    static RgMolecule convert(Molecule mol, boolean enumerate, boolean query) {
        HomologyConversionUtil hcu = new HomologyConversionUtil();
        hcu.setMol(mol, enumerate, query);
        return (RgMolecule) hcu.getConvertedMol();
    }

    /** The member atoms other than attachment points, as symbols or aliases, one string a member. */
    static List<String> members(RgMolecule rg, int rgIndex) {
        List<String> list = new ArrayList<String>();
        for (int j = 0; j < rg.getRgroupMemberCount(rgIndex); j++) {
            StringBuilder sb = new StringBuilder();
            for (MolAtom a : rg.getRgroupMember(rgIndex, j).getAtomArray()) {
                // Pseudo atoms give their alias and attachment points (138) give nothing. Other
                // atoms give their atomic number and a space, which trim removes at the end.
                sb.append(a.isPseudo() ? a.getAliasstr() : a.getAtno() == 138 ? "" : a.getAtno() + " ");
            }
            list.add(sb.toString().trim());
        }
        return list;
    }

    static int carbons(Molecule m) {
        int n = 0;
        for (MolAtom a : m.getAtomArray()) {
            n += a.getAtno() == 6 ? 1 : 0;
        }
        return n;
    }

    @Test
    void halogenBecomesAnRgroupWithItsDefinitionsAndMap() {
        HomologyConversionUtil hcu = new HomologyConversionUtil();
        hcu.setMol(chain("C", "C", "Halogen"), false, false);
        RgMolecule rg = (RgMolecule) hcu.getConvertedMol();
        // The halogen at index 2 becomes R1, and its alias names both the homology and the new
        // group.
        MolAtom r = rg.getAtom(2);
        assertEquals(134, r.getAtno());
        assertEquals(1, r.getRgroup());
        assertEquals("Halogen (R1)", r.getAliasstr());
        // Four element members come first, as atomic numbers, followed by a member holding the
        // Halogen pseudo atom itself.
        assertEquals(List.of("9", "17", "35", "53", "Halogen"), members(rg, 0));
        for (int j = 0; j < 5; j++) {
            // Each member gets one attachment point, matching the halogen's single neighbour.
            assertEquals(1, MolImportUtil.getAttachments(rg.getRgroupMember(0, j)).length);
        }
        int[] map = hcu.getMap();
        assertEquals(13, map.length);
        for (int i = 0; i < map.length; i++) {
            // Indexes 0 and 1 map to themselves and every index from 2 to 12 maps to 2, the R
            // atom. calculateMapFromConverted must rebuild the same map from the converted
            // molecule alone.
            assertEquals(Math.min(i, 2), map[i]);
        }
        assertArrayEquals(map, HomologyConversionUtil.calculateMapFromConverted(rg));
    }

    @Test
    void enumerationFiltersAlkylDefinitionsByTheAtomsProperties() {
        RgMolecule all = convert(chain("C", "Alkyl"), true, false);
        assertEquals(134, all.getAtom(1).getAtno());
        // With no properties set, Alkyl enumerates to 8 definitions.
        assertEquals(8, all.getRgroupMemberCount(0));

        Molecule low = chain("C", "Alkyl");
        low.getAtom(1).putProperty("SIZE", "LO");
        RgMolecule rg = convert(low, true, false);
        // SIZE LO keeps 7 definitions, each with at most six carbons.
        assertEquals(7, rg.getRgroupMemberCount(0));
        for (int j = 0; j < 7; j++) {
            assertTrue(carbons(rg.getRgroupMember(0, j)) <= 6);
        }

        Molecule notes = chain("C", "Alkyl");
        notes.getAtom(1).putProperty("TEXTNOTES", "C7-");
        // The note C7- leaves only the seven-carbon definition.
        assertEquals(List.of("6 6 6 6 6 6 6"), members(convert(notes, true, false), 0));

        Molecule straight = chain("C", "Alkyl");
        straight.getAtom(1).putProperty("BRANCHING", "STR");
        rg = convert(straight, true, false);
        HomologyProperties str = new HomologyProperties(straight.getAtom(1));
        int kept = 0;
        for (int j = 0; j < all.getRgroupMemberCount(0); j++) {
            // Clones each unfiltered definition and strips its attachment points, so the check
            // sees the bare group while all stays unchanged.
            Molecule def = all.getRgroupMember(0, j).cloneMolecule();
            for (MolAtom a : MolImportUtil.getAttachments(def)) {
                def.removeAtom(a);
            }
            kept += HomologyPropertyChecker.isBranchingOK(str,
                    new HomologyPropertyEnumerationClassifier(def, false), 0) ? 1 : 0;
        }
        assertTrue(kept < 8);
        // STR must drop some definitions, and the converter must keep exactly those that
        // isBranchingOK accepts.
        assertEquals(kept, rg.getRgroupMemberCount(0));

        Molecule high = chain("C", "Alkyl");
        high.getAtom(1).putProperty("SIZE", "HI");
        rg = convert(high, true, false);
        // When SIZE HI leaves no definition, the atom stays a pseudo atom with no R-group. A
        // failure reason is stored on it and must survive export to mrv.
        assertEquals(136, rg.getAtom(1).getAtno());
        assertEquals(0, rg.getRgroupCount());
        String reason = (String) rg.getAtom(1).getProperty(HomologyConversionUtil.PROPERTY_ENUMERATION_FAILURE);
        assertTrue(reason.startsWith("No enumeration definitions fulfill"));
        assertTrue(MolExporter.exportToFormat(rg, "mrv").contains(HomologyConversionUtil.PROPERTY_ENUMERATION_FAILURE));
    }

    @Test
    void bondCountsHoldForEachAtomOfTheSameDefinition() {
        Molecule m = chain("Aryl", "C", "Aryl");
        m.getAtom(0).putProperty("TEXTNOTES", "E3,C6");
        m.getAtom(2).putProperty("TEXTNOTES", "E3");
        RgMolecule rg = convert(m, true, false);
        // Both Aryl atoms, though their notes differ, must become R atoms with no failure
        // recorded.
        for (int i : new int[] {0, 2}) {
            assertEquals(134, rg.getAtom(i).getAtno());
            assertNull(rg.getAtom(i).getProperty(HomologyConversionUtil.PROPERTY_ENUMERATION_FAILURE));
        }
    }

    @Test
    void queryModeFlattensNestedHomologies() {
        RgMolecule rg = convert(chain("C", "Any"), false, true);
        assertEquals(1, rg.getRgroupCount());
        List<String> members = members(rg, 0);
        // Query mode of Any keeps Alkyl and Aryl by name but expands the nested Halogen into its
        // four elements, with no Halogen member left.
        assertTrue(members.containsAll(List.of("Alkyl", "Aryl", "9", "17", "35", "53")), members.toString());
        assertFalse(members.contains("Halogen"));
        RgMolecule built = (RgMolecule) new HomologyConversionUtil(chain("C", "Any"), false, true).getConvertedMol();
        // The three-argument constructor must give the same members as setMol.
        assertEquals(members, members(built, 0));
    }

    @Test
    void userGroupFileWithCapitalsIsConverted(@TempDir File home) throws Exception {
        // Writes a user definition named with capitals under a temporary home folder, in the path
        // HomologyConstants reads.
        File dir = new File(home, ".beldetia/" + HomologyConstants.convDefPath);
        assertTrue(dir.mkdirs());
        Files.writeString(new File(dir, "Nitro.mrv").toPath(), "<cml><MDocument><MChemicalStruct><molecule>"
                + "<atomArray atomID=\"a1\" elementType=\"R\" rgroupRef=\"1\"/></molecule><Rgroup rgroupID=\"1\">"
                + "<molecule><atomArray atomID=\"a1 a2 a3\" elementType=\"N O O\"/><bondArray>"
                + "<bond atomRefs2=\"a1 a2\" order=\"2\"/><bond atomRefs2=\"a1 a3\" order=\"1\"/></bondArray>"
                + "</molecule></Rgroup></MChemicalStruct></MDocument></cml>");
        Field names = HomologyConstants.class.getDeclaredField("homologiesInDir");
        names.setAccessible(true);
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", home.getPath());
        try {
            // Clearing the cached homologiesInDir forces the folder to be read again under the new
            // home. Clearing it again in finally keeps the temporary entry out of later tests.
            names.set(null, null);
            RgMolecule rg = convert(chain("C", "Nitro"), false, false);
            assertEquals(134, rg.getAtom(1).getAtno());
            // The user group converts like a built-in one, with N, O, O plus the Nitro pseudo atom
            // as members.
            assertEquals(List.of("7 8 8", "Nitro"), members(rg, 0));
        } finally {
            System.setProperty("user.home", userHome);
            names.set(null, null);
        }
    }

    @Test
    void unhandledHomologiesStopTheConversion() {
        for (String name : new String[] {"Unknown", "Ringsegment"}) {
            IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                    () -> convert(chain("C", name), true, false));
            // Unknown and Ringsegment must each stop the conversion with this message.
            assertTrue(e.getMessage().startsWith("Unhandled homology used"));
        }
    }

    @Test
    void attachmentPointsFollowTheNeighboursAndRings() {
        RgMolecule rg = convert(chain("C", "Alkyl", "C"), true, false);
        for (int j = 0; j < rg.getRgroupMemberCount(0); j++) {
            // Alkyl between two carbons gives every definition two attachment points, one per
            // neighbour.
            assertEquals(2, MolImportUtil.getAttachments(rg.getRgroupMember(0, j)).length);
        }
        rg = convert(chain("C", "Aryl"), true, false);
        assertEquals(2, rg.getRgroupMemberCount(0));
        for (int j = 0; j < 2; j++) {
            // For Aryl, each of the two definitions has a single atom bearing the attachments, and
            // that atom is on an aromatic bond.
            MolAtom[] bearers = MolImportUtil.getAtomsWithAttachments(rg.getRgroupMember(0, j));
            assertEquals(1, bearers.length);
            assertTrue(bearers[0].hasAromaticBond());
        }
    }

    @Test
    void deconversionRestoresThePseudoAtoms() {
        RgMolecule rg = convert(chain("C", "Halogen"), false, false);
        // A clone lets both deconversion modes start from the same result.
        RgMolecule kept = (RgMolecule) rg.cloneMolecule();
        HomologyConversionUtil.deconvertHomologies(kept, false);
        assertEquals("Halogen", kept.getAtom(1).getAliasstr());
        assertEquals(136, kept.getAtom(1).getAtno());
        // Deconverting with false restores the Halogen pseudo atom and keeps its five definitions.
        assertEquals(5, kept.getRgroupMemberCount(0));
        HomologyConversionUtil.deconvertHomologies(rg, true);
        assertEquals("Halogen", rg.getAtom(1).getAliasstr());
        // Deconverting with true also removes the R-group definitions.
        assertEquals(0, rg.getRgroupCount());
    }
}
