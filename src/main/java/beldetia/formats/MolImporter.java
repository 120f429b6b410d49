/*
 * Parses the whole input into a DOM on the first read(). Each later call turns the next MDocument
 * element into a Molecule or RgMolecule. readRecord picks out the root molecule and the R-group
 * members. readMolecule rebuilds properties, atoms, bonds, ligand orders, attachment points and,
 * through readSgroups, the S-group tree; atoms can come from atom elements, from column attributes
 * on atomArray, or both. Atom ids go into a map as atoms are built, and later references are
 * resolved through find(), which rejects unknown ids. Attributes missing from the text read as
 * null or 0, matching what MolExporter leaves out.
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
import beldetia.struc.sgroup.SuperatomSgroup;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Reads MRV structures from a stream, one structure per <code>MDocument</code> record.
 * A gzip-compressed stream is unpacked.
 */
public class MolImporter {

    /** MRV S-group roles, indexed by S-group type. */
    static final List<String> ROLES = Arrays.asList(null, null, "SuperatomSgroup", null, "SruSgroup",
            null, null, null, "FormulationSgroup", "MixtureSgroup", "DataSgroup", null, null,
            "ComponentSgroup", "MulticenterSgroup");

    /** MRV bond query types of the bond types 5 to 8. */
    static final List<String> QUERY_TYPES = Arrays.asList("SD", "SA", "DA", "Any");

    /**
     * Index 0 to 3 give bond types 1 to 4 after the +1 at the call site.
     */
    private static final List<String> ORDERS = Arrays.asList("1", "2", "3", "A");
    /**
     * One query term: a run of letters followed by an integer that may be negative, such as 'H1'
     * or 'X-2'. Terms of any other shape are ignored.
     */
    private static final Pattern QUERY_TERM = Pattern.compile("([A-Za-z]+)(-?\\d+)");

    private final InputStream in;
    /**
     * Filled on the first read() and then kept, while next indexes the record to return.
     */
    private NodeList records = null;
    private int next = 0;

    /**
     * Creates an importer of the stream; reading starts at the first read().
     */
    public MolImporter(InputStream in) {
        this.in = in;
    }

    /**
     * @return the structure of the next record: an RgMolecule when it has R-groups, else a
     *         Molecule; null after the last record
     * @throws MolFormatException for malformed XML, an unknown element symbol or a dangling id
     */
    public Molecule read() throws IOException {
        if (records == null) {
            // The wildcard namespace matches MDocument in any namespace or none, at any depth, in
            // document order.
            records = parse().getElementsByTagNameNS("*", "MDocument");
        }
        if (next >= records.getLength()) {
            return null;
        }
        try {
            // next advances before the record is read, so a record that throws is skipped on the
            // following call. NumberFormatException from parseInt is an IllegalArgumentException,
            // so bad numbers also surface as MolFormatException.
            return readRecord((Element) records.item(next++));
        } catch (IllegalArgumentException e) {
            throw new MolFormatException(e.getMessage(), e);
        }
    }

    /**
     * Closes the stream.
     */
    public void close() throws IOException {
        in.close();
    }

    private Document parse() throws IOException {
        BufferedInputStream b = new BufferedInputStream(in);
        // Peeks at the two gzip magic bytes and rewinds. If the first byte differs, && stops after
        // one byte, and reset() works either way within the mark limit of 2. read() returns 0 to
        // 255, so comparing with 0x8b needs no sign handling.
        b.mark(2);
        boolean gzip = b.read() == 0x1f && b.read() == 0x8b;
        b.reset();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            // Namespace awareness is needed for the getLocalName() calls in kids() and attrs().
            // Without it they would return null.
            f.setNamespaceAware(true);
            // no external entity or DTD is read
            f.setFeature("http://xml.org/sax/features/external-general-entities", false);
            f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = f.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // errors are thrown, not printed
            return builder.parse(gzip ? new GZIPInputStream(b) : b);
        } catch (SAXException | ParserConfigurationException e) {
            throw new MolFormatException("Malformed MRV: " + e.getMessage(), e);
        }
    }

    private Molecule readRecord(Element doc) throws MolFormatException {
        Molecule mol = new Molecule();
        List<Element> rgroups = new ArrayList<Element>();
        for (Element struct : kids(doc, "MChemicalStruct")) {
            // If a struct has several molecule children, the last one read becomes the root; a
            // record with none yields an empty Molecule.
            for (Element e : kids(struct, "molecule")) {
                mol = readMolecule(e);
            }
            // Rgroup elements are collected here and read after the loop, once the root is fixed.
            rgroups.addAll(kids(struct, "Rgroup"));
        }
        if (!rgroups.isEmpty()) {
            RgMolecule rgmol = new RgMolecule();
            rgmol.setRoot(mol);
            for (Element rg : rgroups) {
                // A missing rgroupID reaches parseInt as null and throws NumberFormatException.
                int id = Integer.parseInt(attr(rg, "rgroupID"));
                for (Element e : kids(rg, "molecule")) {
                    rgmol.addRgroup(id, readMolecule(e));
                }
            }
            mol = rgmol;
        }
        MDocument document = new MDocument(mol);
        document.setAtomSetRGB(attr(doc, "atomSetRGB"));
        document.setBondSetRGB(attr(doc, "bondSetRGB"));
        return mol;
    }

    private Molecule readMolecule(Element e) throws MolFormatException {
        Molecule mol = new Molecule();
        for (Element list : kids(e, "propertyList")) {
            for (Element p : kids(list, "property")) {
                for (Element scalar : kids(p, "scalar")) {
                    mol.setPropertyObject(attr(p, "title"), scalar.getTextContent());
                }
            }
        }
        // One attribute map per atom. Atom elements fill the rows first, then each space-separated
        // column attribute of atomArray fills them by position, starting at the first row.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        for (Element array : kids(e, "atomArray")) {
            for (Element atom : kids(array, "atom")) {
                rows.add(attrs(atom));
            }
            for (Map.Entry<String, String> column : attrs(array).entrySet()) {
                // The column form names the id column atomID while atom elements use id, so both
                // end up under 'id'.
                String key = column.getKey().equals("atomID") ? "id" : column.getKey();
                String[] values = column.getValue().trim().split("\\s+");
                for (int i = 0; i < values.length; i++) {
                    // Rows are added when a column is longer, so an atomArray with only column
                    // attributes still gets one row per value.
                    if (rows.size() <= i) {
                        rows.add(new HashMap<String, String>());
                    }
                    if (!values[i].equals("0") && !values[i].equals("-")) {
                        rows.get(i).put(key, values[i].replace("\\u0020", " "));
                    }
                }
            }
        }
        Map<String, MolAtom> ids = new HashMap<String, MolAtom>();
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        // Atoms are added in row order, so an atom's position in atoms matches rows for the pass
        // below. A repeated id keeps the later atom in ids.
        for (Map<String, String> row : rows) {
            MolAtom atom = readAtom(row);
            mol.add(atom);
            atoms.add(atom);
            ids.put(row.get("id"), atom);
        }
        for (Element array : kids(e, "bondArray")) {
            for (Element b : kids(array, "bond")) {
                List<MolAtom> ends = find(ids, attr(b, "atomRefs2"));
                MolBond bond = new MolBond(ends.get(0), ends.get(1));
                int query = QUERY_TYPES.indexOf(attr(b, "queryType"));
                // queryType wins over convention, and convention wins over order. An absent or
                // unknown order gives indexOf -1, which Math.max lifts from 0 to 1; 'A' gives 4.
                bond.setType(query >= 0 ? 5 + query : "cxn:coord".equals(attr(b, "convention")) ? 9
                        : Math.max(1, ORDERS.indexOf(attr(b, "order")) + 1));
                bond.setSetSeq(num(attr(b, "mrvSetSeq")));
                mol.add(bond);
            }
        }
        // Runs after the bond loop, so each atom already has its bonds when its ligand order is
        // set.
        for (int i = 0; i < atoms.size(); i++) {
            MolAtom atom = atoms.get(i);
            String ligands = rows.get(i).get("ligandOrder");
            if (ligands != null) {
                MolImportUtil.setLigandOrders(atom, find(ids, ligands).toArray(new MolAtom[0]));
            }
            String point = rows.get(i).get("attachmentPoint");
            if (point != null) {
                // 'both' adds orders 1 and 2, and any other value is parsed as a single order. An
                // order that hasAttachmentPoint already finds in mol is not added again.
                for (int order : point.equals("both") ? new int[] {1, 2} : new int[] {num(point)}) {
                    if (!hasAttachmentPoint(mol, order)) {
                        atom.addRgroupAttachmentPoint(order, 1);
                    }
                }
            }
        }
        readSgroups(e, mol, ids, null);
        return mol;
    }

    /**
     * Checks run in a fixed order. mrvPseudo wins over elementType; '*' gives 138 with
     * attachmentOrder and 137 without it, the same as 'X'. A query starting with 'L,' that has a
     * colon makes an atom list, and elementType is then ignored.
     */
    private static MolAtom readAtom(Map<String, String> row) {
        String element = row.get("elementType");
        String query = row.get("mrvQueryProps");
        String pseudo = row.get("mrvPseudo");
        String order = row.get("attachmentOrder");
        int colon = query == null ? -1 : query.indexOf(':');
        MolAtom atom;
        if (pseudo != null) {
            atom = new MolAtom(136);
        } else if ("R".equals(element)) {
            atom = new MolAtom(134);
            atom.setRgroup(num(row.get("rgroupRef")));
        } else if ("*".equals(element) && order != null) {
            atom = new MolAtom(138);
            atom.setAttachmentOrder(num(order));
        } else if ("X".equals(element) || "*".equals(element)) {
            atom = new MolAtom(137);
        } else if (colon > 1 && query.startsWith("L,")) {
            // For example, 'L,C,N:H1;' gives the symbols C and N here, and the term H1 is read
            // below.
            String[] symbols = query.substring(2, colon).split(",");
            int[] list = new int[symbols.length];
            for (int i = 0; i < list.length; i++) {
                list[i] = PeriodicSystem.findAtomicNumber(symbols[i]);
            }
            atom = new MolAtom(128);
            atom.setList(list);
        } else {
            atom = new MolAtom(PeriodicSystem.findAtomicNumber(element));
        }
        // The mrvPseudo text, when present, is stored as the alias.
        atom.setAliasstr(pseudo != null ? pseudo : row.get("mrvAlias"));
        atom.setCharge(num(row.get("formalCharge")));
        atom.setMassno(num(row.get("isotope")));
        atom.setSetSeq(num(row.get("mrvSetSeq")));
        if (query != null) {
            // With no colon, colon is -1, so the whole string is read as terms.
            for (String term : query.substring(colon + 1).split(";")) {
                Matcher m = QUERY_TERM.matcher(term);
                if (m.matches()) {
                    atom.setQProp(m.group(1), Integer.parseInt(m.group(2)));
                }
            }
        }
        return atom;
    }

    private static boolean hasAttachmentPoint(Molecule mol, int order) {
        for (MolAtom a : MolImportUtil.getAttachments(mol)) {
            if (a.getAttachmentOrder() == order) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the S-groups held by an element; those of a nested S-group element get that
     * S-group as parent.
     */
    private void readSgroups(Element e, Molecule mol, Map<String, MolAtom> ids, Sgroup parent)
            throws MolFormatException {
        // Reads only direct molecule children; nested ones are read by the recursive call, with
        // this S-group as their parent.
        for (Element s : kids(e, "molecule")) {
            int type = ROLES.indexOf(attr(s, "role"));
            // A missing role gives indexOf(null), which is 0 because ROLES starts with null, and
            // an unknown role gives -1. Either way the element and its children are skipped.
            if (type <= 0) {
                continue;
            }
            String refs = attr(s, "atomRefs");
            // An element without atomRefs gives an S-group with no atoms, since find would reject
            // the null.
            List<MolAtom> atoms = refs == null ? new ArrayList<MolAtom>() : find(ids, refs);
            Sgroup sg;
            if (type == 10) {
                String name = attr(s, "fieldName");
                String context = attr(s, "context");
                // A one-atom data S-group with context Atom is the form MolExporter uses for atom
                // properties. It becomes a property rather than an S-group, and its nested
                // elements are not read.
                if ("Atom".equals(context) && atoms.size() == 1) {
                    atoms.get(0).putProperty(name, attr(s, "fieldData"));
                    continue;
                }
                DataSgroup data = new DataSgroup(mol);
                data.setFieldName(name);
                data.setData(attr(s, "fieldData"));
                data.setContext(context);
                sg = data;
            } else if (type == 4) {
                RepeatingUnitSgroup sru = new RepeatingUnitSgroup(mol);
                sru.setFlipped("hh".equals(attr(s, "connect")));
                sg = sru;
            } else if (type == 14) {
                MulticenterSgroup mc = new MulticenterSgroup(mol);
                // The first id in center is taken as the centre atom; a missing center makes find
                // throw.
                mc.setCenter(find(ids, attr(s, "center")).get(0));
                sg = mc;
            } else {
                sg = type == 2 ? new SuperatomSgroup(mol) : new Sgroup(mol, type);
            }
            sg.setSubscript(attr(s, "title"));
            for (MolAtom atom : atoms) {
                sg.add(atom);
            }
            // The parent is set before addSgroup, and the children are read afterwards with this
            // S-group passed as their parent.
            sg.setParentSgroup(parent);
            mol.addSgroup(sg);
            readSgroups(s, mol, ids, sg);
        }
    }

    /**
     * @return the atoms of the space-separated ids
     */
    private static List<MolAtom> find(Map<String, MolAtom> ids, String refs) throws MolFormatException {
        List<MolAtom> atoms = new ArrayList<MolAtom>();
        // String.valueOf turns null into the text 'null', so a null or empty list throws as a
        // dangling id instead of returning an empty list.
        for (String id : String.valueOf(refs).trim().split("\\s+")) {
            MolAtom atom = ids.get(id);
            if (atom == null) {
                throw new MolFormatException("Dangling atom id: " + id);
            }
            atoms.add(atom);
        }
        return atoms;
    }

    private static int num(String s) {
        // An absent attribute reads as 0, the value MolExporter leaves out.
        return s == null ? 0 : Integer.parseInt(s);
    }

    /**
     * @return the child elements of the given local name
     */
    private static List<Element> kids(Element e, String name) {
        List<Element> list = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Takes only direct children, matched by local name in any namespace; text and comment
            // nodes are skipped.
            if (n instanceof Element && name.equals(n.getLocalName())) {
                list.add((Element) n);
            }
        }
        return list;
    }

    /**
     * @return the attributes by local name, namespace declarations left out
     */
    private static Map<String, String> attrs(Element e) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        NamedNodeMap list = e.getAttributes();
        for (int i = 0; i < list.getLength(); i++) {
            Node a = list.item(i);
            // In a namespace-aware DOM, xmlns declarations show up as attributes. They are dropped
            // here so they never reach the atom rows.
            if (!XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(a.getNamespaceURI())) {
                map.put(a.getLocalName(), a.getNodeValue());
            }
        }
        return map;
    }

    /**
     * Builds the whole attribute map on every call and returns null for an absent name.
     */
    private static String attr(Element e, String name) {
        return attrs(e).get(name);
    }
}
