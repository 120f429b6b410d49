/*
 * Checks that homology property text stored on a pseudo-atom is parsed into integer ranges,
 * element, bond and attachment constraints, and that bad text is flagged through
 * hasPropertyErrorWithoutException rather than thrown from the constructor. A small branched
 * molecule is then run through HomologyPropertyChecker, and the name helpers in HomologyConstants
 * are probed last. Every property set is built by props on a fresh atom of number 136 aliased
 * Alkyl.
 */
package beldetia.enumeration.homology;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import org.junit.jupiter.api.Test;

import static beldetia.enumeration.homology.HomologyConversionUtilTest.chain;
import static org.junit.jupiter.api.Assertions.*;

class HomologyPropertiesTest {

    /**
     * Reads keyValues as alternating key and value, so an odd-length array fails with
     * ArrayIndexOutOfBoundsException on the last key.
     */
    static HomologyProperties props(String... keyValues) {
        MolAtom a = new MolAtom(136);
        a.setAliasstr("Alkyl");
        for (int i = 0; i < keyValues.length; i += 2) {
            a.putProperty(keyValues[i], keyValues[i + 1]);
        }
        return new HomologyProperties(a);
    }

    @Test
    void sizesAndDeuteriumTritiumCountsBecomeRanges() {
        // Two size words give the union of their carbon ranges.
        assertEquals("1-10", props("SIZE", "LO MID").getNumberOfCarbonAtoms().toString());
        // The TEXTNOTES carbon count C5-8 is intersected with the MID size range; the result 7-8
        // shows MID admits 7 and 8 but not 5 or 6.
        assertEquals("7-8", props("SIZE", "MID", "TEXTNOTES", "C5-8").getNumberOfCarbonAtoms().toString());
        // A D count and a T count in one string are split, here into 1-2 deuteriums and 3
        // tritiums.
        HomologyProperties dt = props("DTCOUNT", "D1-2T3");
        assertEquals("1-2", dt.getNumberOfDeuteriums().toString());
        assertEquals("3", dt.getNumberOfTritiums().toString());
        // DT followed by one count applies that count to both isotopes.
        HomologyProperties same = props("DTCOUNT", "DT2");
        assertEquals("2", same.getNumberOfDeuteriums().toString());
        assertEquals("2", same.getNumberOfTritiums().toString());
        assertTrue(props("DTCOUNT", "Dx").hasPropertyErrorWithoutException());
    }

    @Test
    void textNotesReadAtomHeteroRingBondAndAttachmentTerms() {
        // Terms are comma separated and the text after the slash is free text that does not count
        // as an error; X is the heteroatom count, RA ring atoms, NR rings, E double bonds, Y
        // triple bonds, > one attachment and >> more than one.
        HomologyProperties p = props("TEXTNOTES", "N1-2,Br1,Cl2,X0-3,RA5-6,NR2,E1,Y0,>O,>>N/free text");
        assertEquals("1-2", p.getAtomTypeConstraint(7).toString());
        assertEquals("2", p.getAtomTypeConstraint(17).toString());
        assertEquals("1", p.getAtomTypeConstraint(35).toString());
        assertEquals("0-3", p.getNumberOfHeteroAtoms().toString());
        assertEquals("5-6", p.getNumberOfRingAtoms().toString());
        assertEquals("2", p.getNumberOfRings().toString());
        assertEquals("1", p.getBondTypeRange(2).toString());
        assertEquals("0", p.getBondTypeRange(3).toString());
        assertEquals(HomologyProperties.AttachmentNumberType.ONE, p.getAtomTypeAttachment(8));
        assertEquals(HomologyProperties.AttachmentNumberType.MORE, p.getAtomTypeAttachment(7));
        assertFalse(p.hasPropertyErrorWithoutException());
        // Each string is rejected: an unknown symbol, C with no count, a non-numeric count, and an
        // unknown element after >.
        for (String bad : new String[] {"Q2", "C", "Cx", ">Qq"}) {
            assertTrue(props("TEXTNOTES", bad).hasPropertyErrorWithoutException(), bad);
        }
        // The static validator needs an element followed by a range; a bare symbol fails.
        assertTrue(HomologyPropertyTypes.Textnotes.isValidPropertyString("C1-6"));
        assertFalse(HomologyPropertyTypes.Textnotes.isValidPropertyString("C"));
    }

    @Test
    void checkerAppliesSizeBranchingDeuteriumAndTextNotes() {
        // C-C-C plus a fourth carbon on atom 1 gives a four-carbon branched skeleton; a hydrogen
        // with mass number 2 is then bonded to atom 0.
        Molecule isobutyl = chain("C", "C", "C");
        isobutyl.add(new MolAtom(6));
        isobutyl.add(new beldetia.struc.MolBond(isobutyl.getAtom(1), isobutyl.getAtom(3)));
        MolAtom d = new MolAtom(1);
        d.setMassno(2);
        isobutyl.add(d);
        isobutyl.add(new beldetia.struc.MolBond(isobutyl.getAtom(0), d));
        HomologyPropertyEnumerationClassifier c = new HomologyPropertyEnumerationClassifier(isobutyl, false);

        // Four carbons fall in LO but in neither MID nor HI.
        assertTrue(HomologyPropertyChecker.isSizeOK(props("SIZE", "LO"), c, 0));
        assertFalse(HomologyPropertyChecker.isSizeOK(props("SIZE", "MID HI"), c, 0));
        assertTrue(HomologyPropertyChecker.isBranchingOK(props("BRANCHING", "BRA"), c, 0));
        assertFalse(HomologyPropertyChecker.isBranchingOK(props("BRANCHING", "STR"), c, 0));
        // The single deuterium satisfies D1 but not the open range D2-.
        assertTrue(HomologyPropertyChecker.isDTCountOK(props("DTCOUNT", "D1"), c, 0, false));
        assertFalse(HomologyPropertyChecker.isDTCountOK(props("DTCOUNT", "D2-"), c, 0, false));
        // C4 matches the four carbons, H1 the single explicit hydrogen atom and X0 the absence of
        // heteroatoms; E1 and X1 fail because there is no double bond and no heteroatom.
        assertTrue(HomologyPropertyChecker.isTextNoteOK(props("TEXTNOTES", "C4,H1,X0"), c, 0));
        assertFalse(HomologyPropertyChecker.isTextNoteOK(props("TEXTNOTES", "E1"), c, 0));
        assertFalse(HomologyPropertyChecker.isTextNoteOK(props("TEXTNOTES", "X1"), c, 0));
    }

    @Test
    void constantsClassifyHomologyNames() {
        // Matching ignores case, and chk is also accepted as an alkyl name.
        assertTrue(HomologyConstants.isAlkyl("ALKYL") && HomologyConstants.isAlkyl("chk"));
        assertTrue(HomologyConstants.isHandledHomology("Cyclo Alkyl"));
        assertTrue(HomologyConstants.isConvertibleHomology("Halogen"));
        assertFalse(HomologyConstants.isConvertibleHomology("Alkyl"));
        assertTrue(HomologyConstants.isAtomicHomology("Metal") && !HomologyConstants.isAtomicHomology("Aryl"));
        // ringsegment counts as cyclic but not as fully cyclic.
        assertTrue(HomologyConstants.isCyclicHomology("ringsegment") && !HomologyConstants.isFullCyclicHomology("ringsegment"));
        // The trailing "(R3)" is stripped before lookup; an unknown name gives null.
        assertEquals("aryl", HomologyConstants.aliasToHomology("aryl (R3)").toLowerCase());
        assertNull(HomologyConstants.aliasToHomology("Foo (R3)"));
        // The short form ary is expanded to the standard name carboaryl.
        assertEquals("carboaryl", HomologyConstants.getStandardHomologyName("ary"));
        assertEquals(HomologyConstants.ALKYL_TYPE, HomologyConstants.getHomologyTypeIndex("Alkyl"));
    }
}
