/*
 * Serialises a Molecule or RgMolecule into one MRV (XML) text, built in a single StringBuilder.
 * exportToFormat makes a fresh exporter for each call and writes the document colour attributes.
 * It then passes the root and each R-group member to molecule(), which writes properties, atoms,
 * bonds, nested S-groups and atom properties, in that order. All attributes go through attr() and
 * num(), which drop null and zero values. MolImporter reads an absent attribute as null or 0, so
 * those values come back unchanged. The molID counter is shared by molecules and S-group elements,
 * so they are numbered m1, m2, ... in output order.
 */
package beldetia.formats;

import beldetia.marvin.util.MolImportUtil;
import beldetia.struc.MDocument;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.PeriodicSystem;
import beldetia.struc.RgMolecule;
import beldetia.struc.Sgroup;
import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.MulticenterSgroup;
import beldetia.struc.sgroup.RepeatingUnitSgroup;

import java.util.Arrays;

/**
 * Writes structures as MRV. Only what differs from the default is written; MolImporter reads
 * the text back to the same structure.
 */
public class MolExporter {

    /**
     * Holds the XML up to the still-open MDocument start tag, so exportToFormat can append
     * attributes before closing it with '>'.
     */
    private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<cml><MDocument");
    /**
     * Each molecule and each S-group element takes the next number, so molIDs stay unique across
     * the whole document.
     */
    private int molCount = 0;

    private MolExporter() {
    }

    /**
     * @param format the format name; only <code>mrv</code> is known
     * @return the structure as MRV text
     * @throws IllegalArgumentException for another format
     */
    public static String exportToFormat(Molecule mol, String format) {
        if (!"mrv".equals(format)) {
            throw new IllegalArgumentException("Unknown format: " + format);
        }
        MolExporter ex = new MolExporter();
        MDocument doc = mol.getDocument();
        // A molecule without a document gets no colour attributes, and attr() also leaves out a
        // null value from either getter.
        if (doc != null) {
            ex.attr("atomSetRGB", doc.getAtomSetRGB());
            ex.attr("bondSetRGB", doc.getBondSetRGB());
        }
        ex.sb.append("><MChemicalStruct>\n");
        // The root is written first, and each R-group becomes an Rgroup element that wraps its
        // members in member order. MolImporter re-adds those members under the same rgroupID.
        if (mol instanceof RgMolecule) {
            RgMolecule rgmol = (RgMolecule) mol;
            ex.molecule(rgmol.getRoot());
            for (int i = 0; i < rgmol.getRgroupCount(); i++) {
                ex.sb.append("<Rgroup rgroupID=\"").append(rgmol.getRgroupId(i)).append("\">\n");
                for (int j = 0; j < rgmol.getRgroupMemberCount(i); j++) {
                    ex.molecule(rgmol.getRgroupMember(i, j));
                }
                ex.sb.append("</Rgroup>\n");
            }
        } else {
            ex.molecule(mol);
        }
        return ex.sb.append("</MChemicalStruct></MDocument></cml>\n").toString();
    }

    private void molecule(Molecule mol) {
        sb.append("<molecule molID=\"m").append(++molCount).append("\">");
        boolean list = false;
        // Only String-valued properties are written. The propertyList wrapper opens before the
        // first one and is closed after the loop only if one was written.
        for (String key : mol.propertyObjectKeySet()) {
            if (mol.getPropertyObject(key) instanceof String) {
                sb.append(list ? "" : "<propertyList>").append("<property");
                attr("title", key);
                sb.append("><scalar>").append(escape((String) mol.getPropertyObject(key)))
                        .append("</scalar></property>");
                list = true;
            }
        }
        sb.append(list ? "</propertyList>" : "").append("<atomArray>\n");
        for (MolAtom atom : mol.getAtomArray()) {
            atom(mol, atom);
        }
        sb.append("</atomArray><bondArray>\n");
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            int type = b.getType();
            sb.append("<bond id=\"b").append(i + 1).append('"');
            attr("atomRefs2", ids(mol, b.getAtom1(), b.getAtom2()));
            // Bond types 5 to 9 get order 1 here, and their kind goes into queryType or
            // convention, which MolImporter checks before order. For example, type 6 writes order
            // 1 and queryType SA.
            attr("order", type == 2 || type == 3 ? String.valueOf(type) : type == MolBond.AROMATIC ? "A" : "1");
            attr("queryType", type >= 5 && type <= 8 ? MolImporter.QUERY_TYPES.get(type - 5) : null);
            attr("convention", type == 9 ? "cxn:coord" : null);
            num("mrvSetSeq", b.getSetSeq());
            sb.append("/>\n");
        }
        sb.append("</bondArray>\n");
        sgroups(mol, null);
        // Each String atom property becomes a one-atom DataSgroup with context Atom.
        // MolImporter.readSgroups turns that form back into an atom property instead of a
        // DataSgroup.
        for (MolAtom atom : mol.getAtomArray()) {
            for (String key : atom.propertyKeySet()) {
                if (atom.getProperty(key) instanceof String) {
                    sgroupStart("DataSgroup", ids(mol, atom));
                    attr("context", "Atom");
                    attr("fieldName", key);
                    attr("fieldData", (String) atom.getProperty(key));
                    sb.append("/>\n");
                }
            }
        }
        sb.append("</molecule>\n");
    }

    private void atom(Molecule mol, MolAtom atom) {
        int atno = atom.getAtno();
        sb.append("<atom");
        attr("id", ids(mol, atom));
        // Special atomic numbers are written as the symbols readAtom maps back to them. For atno
        // 128, the first list element's symbol stands as elementType, and the whole list goes into
        // mrvQueryProps.
        attr("elementType", atno == 134 ? "R" : atno == 138 ? "*" : atno == 137 ? "X" : atno == 136 ? "C"
                : PeriodicSystem.getSymbol(atno == 128 ? atom.getList()[0] : atno));
        attr(atno == 136 ? "mrvPseudo" : "mrvAlias", atom.getAliasstr());
        attr("rgroupRef", atno == 134 ? String.valueOf(atom.getRgroup()) : null);
        num("attachmentOrder", atno == 138 ? atom.getAttachmentOrder() : 0);
        num("formalCharge", atom.getCharge());
        num("isotope", atom.getMassno());
        num("mrvSetSeq", atom.getSetSeq());
        // Builds, for example, 'L,C,N:H1;' for a list of C and N with query property H set to 1.
        // readAtom splits this at the first colon and parses each name-and-integer term.
        StringBuilder query = new StringBuilder();
        if (atno == 128) {
            query.append('L');
            for (int e : atom.getList()) {
                query.append(',').append(PeriodicSystem.getSymbol(e));
            }
            query.append(':');
        }
        for (String key : atom.qPropKeySet()) {
            query.append(key).append(atom.getQPropAsInt(key)).append(';');
        }
        attr("mrvQueryProps", query.length() > 0 ? query.toString() : null);
        MolAtom[] ligands = MolImportUtil.getLigandsInOrder(atom);
        // Written only when the ordered ligands differ from the stored order, so the usual case
        // adds no attribute.
        attr("ligandOrder", Arrays.equals(ligands, atom.getLigands()) ? null : ids(mol, ligands));
        sb.append("/>\n");
    }

    /**
     * Writes the S-groups whose parent S-group is the given one, each with its children nested.
     */
    private void sgroups(Molecule mol, Sgroup parent) {
        // Scans every S-group at each nesting level and keeps only those whose parent is this one,
        // compared by reference.
        for (int i = 0; i < mol.getSgroupCount(); i++) {
            Sgroup sg = mol.getSgroup(i);
            int type = sg.getType();
            // Types outside ROLES, or with a null role, have no MRV element. They are skipped
            // together with their children, since the recursion never reaches those children.
            if (sg.getParentSgroup() != parent || type >= MolImporter.ROLES.size()
                    || MolImporter.ROLES.get(type) == null) {
                continue;
            }
            sgroupStart(MolImporter.ROLES.get(type), ids(mol, sg.getAtomArray()));
            attr("title", sg.getSubscript());
            if (sg instanceof RepeatingUnitSgroup && ((RepeatingUnitSgroup) sg).isFlipped()) {
                attr("connect", "hh");
            }
            if (sg instanceof MulticenterSgroup) {
                attr("center", ids(mol, ((MulticenterSgroup) sg).getCenter()));
            }
            if (sg instanceof DataSgroup) {
                DataSgroup data = (DataSgroup) sg;
                attr("context", data.getContext());
                attr("fieldName", data.getFieldName());
                attr("fieldData", data.getData());
            }
            sb.append(">\n");
            sgroups(mol, sg);
            sb.append("</molecule>\n");
        }
    }

    private void sgroupStart(String role, String atomRefs) {
        sb.append("<molecule molID=\"m").append(++molCount).append('"');
        attr("role", role);
        attr("atomRefs", atomRefs);
    }

    /**
     * @return the ids of the atoms, space-separated; null for none
     */
    private static String ids(Molecule mol, MolAtom... atoms) {
        // Ids are 1-based positions in mol, so atoms at indexes 0 and 2 give 'a1 a3'. The null
        // returned for no atoms makes attr() omit the attribute.
        StringBuilder s = new StringBuilder();
        for (MolAtom atom : atoms) {
            s.append(s.length() > 0 ? " a" : "a").append(mol.indexOf(atom) + 1);
        }
        return s.length() > 0 ? s.toString() : null;
    }

    private void num(String name, int value) {
        // Zero is left out because MolImporter.num reads an absent attribute as 0.
        attr(name, value != 0 ? String.valueOf(value) : null);
    }

    private void attr(String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(escape(value)).append('"');
        }
    }

    /**
     * '&' is replaced first. Replacing it later would turn the '&lt;' produced for '<' into
     * '&amp;lt;'.
     */
    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
