/*
 * Reads MRV XML into molecules and compares them through a text dump made by describe, so one
 * string comparison covers atoms, bonds, S-groups, properties and R-group members. The round trip
 * exports the parsed molecule to mrv and requires an identical dump after re-reading it. Further
 * tests cover column-style atom arrays, gzip input, several documents read one after another, and
 * the exceptions raised for malformed input or an unsupported export format.
 */
package beldetia.formats;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.*;
import beldetia.struc.sgroup.*;
import org.junit.jupiter.api.Test;

import java.io.*;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

class MrvTest {

    /**
     * The fixture holds an R atom with an explicit ligand order, a charged isotope, a query atom
     * list, a pseudo atom, a coordinate bond, multicenter and repeating-unit S-groups with a
     * nested data S-group, an atom-context data S-group, and two R1 members whose bonds list their
     * atoms in opposite orders.
     */
    private static final String MRV = """
        <cml><MDocument atomSetRGB="0:N,1:#FF0000"><MChemicalStruct><molecule><propertyList>
        <property title="NAME"><scalar>x&amp;y</scalar></property></propertyList><atomArray>
        <atom id="a1" elementType="R" rgroupRef="1" mrvAlias="Halogen (R1)" ligandOrder="a3 a2"/>
        <atom id="a2" elementType="C"/><atom id="a3" elementType="N" formalCharge="1" isotope="15"/>
        <atom id="a4" elementType="C" mrvQueryProps="L,C,N:R2;"/><atom id="a5" elementType="C" mrvPseudo="Alkyl"/>
        <atom id="a6" elementType="O"/><atom id="a7" elementType="Fe"/><atom id="a8" elementType="X"/>
        <atom id="a9" elementType="C"/><atom id="a10" elementType="C"/></atomArray><bondArray>
        <bond atomRefs2="a1 a2"/><bond atomRefs2="a1 a3"/><bond atomRefs2="a2 a3" order="1" queryType="SD"/>
        <bond atomRefs2="a3 a4" order="2"/><bond atomRefs2="a4 a5"/><bond atomRefs2="a2 a6"/>
        <bond atomRefs2="a6 a7" order="1" convention="cxn:coord"/><bond atomRefs2="a8 a9"/><bond atomRefs2="a9 a10"/>
        </bondArray><molecule role="MulticenterSgroup" atomRefs="a2 a3" center="a8"/>
        <molecule role="SruSgroup" atomRefs="a9" title="1-3" connect="hh">
        <molecule role="DataSgroup" atomRefs="a9" context="Molecule" fieldName="F" fieldData="v"/></molecule>
        <molecule role="DataSgroup" atomRefs="a5" context="Atom" fieldName="SIZE" fieldData="1-6"/></molecule>
        <Rgroup rgroupID="1"><molecule><atomArray><atom id="a1" elementType="Cl"/>
        <atom id="a2" elementType="*" attachmentOrder="1"/></atomArray><bondArray><bond atomRefs2="a1 a2"/>
        </bondArray></molecule><molecule><atomArray><atom id="a1" elementType="Br"/>
        <atom id="a2" elementType="*" attachmentOrder="1"/></atomArray><bondArray><bond atomRefs2="a2 a1"/>
        </bondArray></molecule></Rgroup></MChemicalStruct></MDocument></cml>""";

    /**
     * Only the first structure in the text is returned; encoding with UTF-8 matches what the
     * importer reads.
     */
    private static Molecule read(String text) throws IOException {
        return new MolImporter(new ByteArrayInputStream(text.getBytes(UTF_8))).read();
    }

    /** Atoms, bonds, S-groups, properties and R-group layout as text. */
    private static String describe(Molecule m) {
        StringBuilder s = new StringBuilder();
        // An RgMolecule prints the document's atom-set colours and its root, then each member on
        // its own line prefixed with R and its group id. It returns early so the root is not
        // dumped a second time.
        if (m instanceof RgMolecule rg) {
            s.append(m.getDocument().getAtomSetRGB()).append(describe(rg.getRoot()));
            for (int i = 0; i < rg.getRgroupCount(); i++) {
                for (int j = 0; j < rg.getRgroupMemberCount(i); j++) {
                    s.append("\nR" + rg.getRgroupId(i) + describe(rg.getRgroupMember(i, j)));
                }
            }
            return s.toString();
        }
        for (String k : m.propertyObjectKeySet()) {
            s.append(" " + k + "=" + m.getPropertyObject(k));
        }
        for (MolAtom a : m.getAtomArray()) {
            // Atomic number, atom list and alias are joined with no separator, so a plain carbon
            // prints as "6nullnull", followed by charge, mass number, R-group and attachment
            // order.
            s.append("\n" + a.getAtno() + Arrays.toString(a.getList()) + a.getAliasstr() + " " + a.getCharge()
                    + " " + a.getMassno() + " " + a.getRgroup() + " " + a.getAttachmentOrder());
            for (String k : a.qPropKeySet()) {
                s.append(" " + k + a.getQPropAsInt(k));
            }
            for (String k : a.propertyKeySet()) {
                s.append(" " + k + "=" + a.getProperty(k));
            }
            // Ligand order is printed only for atoms of number 134, which the fixture shows is how
            // R atoms are read.
            for (MolAtom l : a.getAtno() == 134 ? MolImportUtil.getLigandsInOrder(a) : new MolAtom[0]) {
                s.append(" >" + m.indexOf(l));
            }
        }
        for (MolBond b : m.getBondArray()) {
            s.append(" " + m.indexOf(b.getAtom1()) + "-" + m.indexOf(b.getAtom2()) + ":" + b.getType());
        }
        for (int i = 0; i < m.getSgroupCount(); i++) {
            Sgroup g = m.getSgroup(i);
            // Each S-group line gives its type number, subscript and atom indices, then the
            // parent's type and the fields specific to its class.
            s.append("\nS" + g.getType() + " " + g.getSubscript());
            for (MolAtom a : g.getAtomArray()) {
                s.append(" " + m.indexOf(a));
            }
            s.append(g.getParentSgroup() == null ? "" : " in" + g.getParentSgroup().getType());
            if (g instanceof RepeatingUnitSgroup r) {
                s.append(r.isFlipped() ? " hh" : "");
            } else if (g instanceof MulticenterSgroup c) {
                s.append(" c" + m.indexOf(c.getCenter()));
            } else if (g instanceof DataSgroup d) {
                s.append(" " + d.getFieldName() + d.getData() + d.getContext());
            }
        }
        return s.toString();
    }

    @Test
    void roundTrip() throws IOException {
        Molecule mol = read(MRV);
        // Traced from the fixture: R becomes 134, the L,C,N list becomes 128 with [6, 7], the
        // pseudo atom 136, X 137 and * 138. The SD query bond reads as type 5 and the coordinate
        // bond as 9, the ligand order "a3 a2" prints as ">2 >1", and the atom-context data S-group
        // becomes the atom property SIZE=1-6.
        assertEquals("""
            0:N,1:#FF0000 NAME=x&y
            134nullHalogen (R1) 0 0 1 0 >2 >1
            6nullnull 0 0 0 0
            7nullnull 1 15 0 0
            128[6, 7]null 0 0 0 0 R2
            136nullAlkyl 0 0 0 0 SIZE=1-6
            8nullnull 0 0 0 0
            26nullnull 0 0 0 0
            137nullnull 0 0 0 0
            6nullnull 0 0 0 0
            6nullnull 0 0 0 0 0-1:1 0-2:1 1-2:5 2-3:2 3-4:1 1-5:1 5-6:9 7-8:1 8-9:1
            S14 null 1 2 c7
            S4 1-3 8 hh
            S10 null 8 in4 FvMolecule
            R1
            17nullnull 0 0 0 0
            138nullnull 0 0 0 1 0-1:1
            R1
            35nullnull 0 0 0 0
            138nullnull 0 0 0 1 1-0:1""", describe(mol));
        // Exporting and re-reading must reproduce exactly the same dump.
        assertEquals(describe(mol), describe(read(MolExporter.exportToFormat(mol, "mrv"))));
    }

    @Test
    void readsColumnsAttachmentPointsGzipAndRecords() throws IOException {
        String text = "<cml><MDocument><MChemicalStruct><molecule><atomArray atomID='a1 a2' elementType='R C'"
                + " rgroupRef='1 0' mrvAlias='0 x\\u0020y' formalCharge='0 -1'/><bondArray><bond atomRefs2='a1 a2'/>"
                + "</bondArray></molecule><Rgroup rgroupID='1'><molecule><atomArray>"
                + "<atom id='a1' elementType='O' attachmentPoint='both'/></atomArray></molecule></Rgroup>"
                + "</MChemicalStruct></MDocument><MDocument><MChemicalStruct><molecule><atomArray>"
                + "<atom id='a1' elementType='N'/></atomArray></molecule></MChemicalStruct></MDocument></cml>";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream before the bytes are taken writes the gzip trailer, and the
        // importer then reads the compressed bytes directly.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(text.getBytes(UTF_8));
        }
        MolImporter importer = new MolImporter(new ByteArrayInputStream(bytes.toByteArray()));
        // The leading null is the unset atom-set colour string of the first document.
        assertEquals("null\n134nullnull 0 0 1 0 >1\n6nullx y -1 0 0 0 0-1:1\nR1\n8nullnull 0 0 0 0"
                + "\n138nullnull 0 0 0 1\n138nullnull 0 0 0 2 0-1:1 0-2:1", describe(importer.read()));
        // Each read returns the next document, and null marks the end of input.
        assertEquals(7, importer.read().getAtom(0).getAtno());
        assertNull(importer.read());
        importer.close();
    }

    @Test
    void rejectsBadInputAndFormat() {
        String mol = "<cml><MDocument><MChemicalStruct><molecule><atomArray><atom id='a1' elementType=";
        // The cases are a truncated document, the unknown element Xx, and a bond that names a
        // missing atom a9.
        for (String bad : new String[] {"<cml><MDocument>", mol + "'Xx'/></atomArray></molecule>",
                mol + "'C'/></atomArray><bondArray><bond atomRefs2='a1 a9'/></bondArray></molecule>"}) {
            assertThrows(MolFormatException.class, () -> read(bad + "</MChemicalStruct></MDocument></cml>"));
        }
        // Exporting to smi is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> MolExporter.exportToFormat(new Molecule(), "smi"));
    }
}
