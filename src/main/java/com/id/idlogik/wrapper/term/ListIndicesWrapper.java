package com.id.idlogik.wrapper.term;

import com.id.idlogik.app.IDLOGIK;
import com.id.idlogik.app.IDLOGIKClientInterface;
import com.id.idlogik.app.IDLOGIKUtils;
import com.id.idlogik.app.ResultItem;
import com.id.idlogik.app.Task;
import com.id.idlogik.constants.TermConstants;
import com.id.shared.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Kapselung eines Service-Aufrufes für term.ListIndices.
 * 
 */
public class ListIndicesWrapper implements TermConstants {
    private static final Logger logger =
        LoggerFactory.getLogger(ListIndicesWrapper.class);
    public static final int HASCONTEXT_RELATION = 3;
    /** Kante is-a. */
    public static final int ISA_RELATION = 1;
    /** Kante part-of. */
    public static final int PARTOF_RELATION = 0;
    /** Kanten in Richtung von Eltern nach Kindern. */
    public static final int SHARP = 0;
    /** Kanten in Richtung von Kindern nach Eltern. */
    public static final int UNSHARP = 1;
    /**
     * Aliases, so TOP_DOWN is 0 and BOTTOM_UP is 1, matching the DIRECTION_ID values sent to the
     * service.
     */
    public static final int TOP_DOWN = SHARP;
    public static final int BOTTOM_UP = UNSHARP;

    private ListIndicesWrapper() { }

    /**
     * Führt den ListIndices-Service für die übergebenen Indizes durch.
     * 
     * @param relationType
     *            Der Relationstyp: 
     *               <code>PART_OF</code>, <code>IS_A</code>
     *               <code>HAS_CONTEXT</code>.
     * @param dir
     *            Die Richtung der Kanten im Graphen:
     *            <code>SHARP/TOP_DOWN (0)</code> oder
     *            <code>UNSHARP/BOTTOM_UP (1)</code>.
     * @param viewID Die View-Id.
     * @param indices
     *            Eine Collection von Indizes mit Relationskanten
     *            bezüglich des Relationstyps <code>relationType</code>.
     * @param idlogik
     *            Der für die Aktion zu nutzende IDLOGIK-Client.
     * @return
     *            Der ID-Ergebnis-Task. <br/>
     *            Wenn null, ist eine Exception aufgetreten.
     */
    public static Task listIndicesService(final int relationType,
        final int dir,
        final int viewID,
        final Collection<String> indices,
        final IDLOGIK idlogik) {
        // Any failure, whether in the call or in the result check, is logged and turned into null,
        // so callers only have to test for null.
        try {
            // The indices are sent as one space-separated string in CHAIN.
            String chain = Utils.elements2String(indices, " ");
            Task task = new Task("term.ListIndices");
            Properties parameter = task.getParameter();
            parameter.put("CHAIN", chain);
            parameter.put("RELATION_ID", Integer.toString(relationType));
            parameter.put("DIRECTION_ID", Integer.toString(dir));
            parameter.put("VIEW_ID", Integer.toString(viewID));
            idlogik.call(task);
            IDLOGIKUtils.checkTaskResult(task);
            return task;
        } catch (Exception ex) {
            logger.error("Runtime error", ex);
            return null;
        }
    }

    /**
     * Same call with view id 0.
     */
    public static Task listIndicesService(
    		int relationType, 
    		int dir, 
    		Collection<String> indices, 
    		IDLOGIKClientInterface idlogik) {
    	return listIndicesService(relationType, dir, 0, indices, idlogik);
    }

    /**
     * Führt den ListIndices-Service für die übergebenen Indizes durch.
     * @param relationType
     *            Der Relationstyp: 
     *               <code>PART_OF</code>, <code>IS_A</code>
     *               <code>HAS_CONTEXT</code>.
     * @param dir
     *            Die Richtung der Kanten im Graphen:
     *            <code>SHARP/TOP_DOWN (0)</code> oder
     *            <code>UNSHARP/BOTTOM_UP (1)</code>.
     * @param indices
     *            Eine Collection von Indizes mit Relationskanten
     *            bezüglich des Relationstyps <code>relationType</code>.
     * @param indexToText
     *            Enthält nach dem Aufruf hinzugefügte Mappings
     *            NAME --> TXT für alle gefundenen Indizes.
     *            Wenn <code>null</code> übergeben wird, nicht verwendet.
     * @param idlogik
     *            Der für die Aktion zu nutzende IDLOGIK-Client.
     * @param viewID Die View-Id.
     * @return
     *            Die Liste der ListIndices()-Ergebnisse
     *            oder <code>null</code>.
     */
    public static List<String> listIndices(
    		final int relationType, 
    		final int dir,
    		final Collection<String> indices, 
    		final Map<String, String> indexToText,
    		final IDLOGIK idlogik, final int viewID) {
        Task task = listIndicesService(relationType, dir, viewID, indices, idlogik);
        if (task == null) {
            return null;
        }
        List<ResultItem> items = task.getResultItems();
        if (items == null) {
            return null;
        }
        // An empty result is reported as null, just like an error, so callers cannot tell the two
        // apart.
        int count = items.size();
        if (count == 0) {
            return null;
        }
        List<String> result = new ArrayList<String>(count);
        for (ResultItem item: items) {
            Properties attributes = item.getAttributes();
            String index = attributes.getProperty("NAME");
            // The first text found for a name wins; later results never overwrite it. A missing
            // NAME attribute leads to a null key and value.
            if (indexToText != null && !indexToText.containsKey(index)) {
                indexToText.put(index, attributes.getProperty("TXT"));
            }
            result.add(index);
        }
        return result;
    }

    /**
     * Füge für den übergebenen Relationstyp die gefundenen neuen Indizes
     * zu den neuen Indizes und den Gesamtindizes hinzu.
     * 
     * @param indices
     *            Zu der alle Ergebnis-Indizes hinzugefügt werden.
     * @param lastIndices
     *            Menge der Indizes, von denen aus gesucht wird.
     * @param extraIndices
     *            Zu der die neuen Indizes hinzugefügt werden,
     *            die nicht schon in der Gesamtliste enthalten sind.
     * @param relationType
     *            Die Relation, die über die Kanten der Knoten
     *            in den lastIndices gesucht werden soll.
     * @param dir
     *            Richtung der Kante: <code>SHARP/TOP_DOWN (0)</code>,
     *            <code>UNSHARP/BOTTOM_UP (1)</code>
     * @param maxCount
     *            Maximal noch zusätzlich zur Liste <code>indices</code>
     *            hinzuzufügende Indices.
     *            <br/> Wenn es erreicht ist,
     *            werden keine mehr hinzugefügt.
     * @param indexToText
     *            Mappings NAME --> TXT für alle gefundenen Indizes.
     * @param idlogik
     *            Der für die Aktion zu nutzende IDLOGIK-Client.
     * @param viewID Die View-Id.
     * @return
     *            Anzahl der noch addierbaren Indices.
     */
    protected static int expandRelation(Set<String> indices,
        Set<String> lastIndices,
        Set<String> extraIndices,
        final int relationType,
        final int dir,
        int maxCount,
        Map<String, String> indexToText,
        final IDLOGIK idlogik, int viewID) {
        // All nodes of the current level are queried in a single call, not one call per node.
        List<String> newIndices =
            listIndices(relationType,
                dir,
                lastIndices, indexToText,
                idlogik, viewID);
        // On error or empty result the remaining budget comes back unchanged.
        if (newIndices == null) return maxCount;
        for (String e: newIndices) {
            // The budget is checked before each candidate, so once it reaches 0 the remaining
            // results are skipped. Results already known in indices cost nothing.
            if (maxCount == 0) return maxCount;
            // indices enthält alle bereits gefundenen
            // Indizes. Daher wird addiert, wenn nicht enthalten.
            if (!indices.contains(e)) {
                indices.add(e);
                extraIndices.add(e);
                --maxCount;
            }
        }
        return maxCount;
    }

    /**
     * Füge zu der Liste mit initialen Indizes <code>indices</code>
     * zusätzliche gefundene Indizes hinzu.
     * @param indices
     *            <code>Set</code> mit den Startindizes.
     *            Danach alle finalen Indizes, bis zur Größe maxCount.
     * @param relationType
     *            Bitkombination der Relationen,
     *            über die auf die nächsten Knoten gehüpft wird.
     * @param maxDepth
     *            Die Tiefe (maximale Anzahl der zu überquerenden Kanten)
     *            der Rekursion.
     *            <br/>Bei negativem Wert ist die
     *            Rekursionstiefe unbeschränkt.
     * @param maxCount
     *            Maximale Größe von <code>indices</code>.
     * @param idlogik
     *            Der für die Aktion zu nutzende IDLOGIK-Client.
     * @param viewID Die View-Id.
     * @return
     *            Die Anzahl der Rekursionsschritte.
     */
    public static int expandIndices(Set<String> indices,
        final int relationType,
        final int maxDepth,
        final int maxCount,
        final IDLOGIK idlogik,
        final int viewID) {
        return expandIndices(indices, relationType, maxDepth, maxCount,
            null, null, idlogik, viewID);
    }
    
    /**
     * Same as above with view id 0.
     */
    public static int expandIndices(Set<String> indices,
            final int relationType,
            final int maxDepth,
            final int maxCount,
            final IDLOGIK idlogik) {
            return expandIndices(indices, relationType, maxDepth, maxCount,
                null, null, idlogik, 0);
        }

    /**
     * Füge zu der Liste mit initialen Indizes <code>indices</code>
     * zusätzliche gefundene Indizes hinzu.
     * @param indices
     *            <code>Set</code> mit den Startindizes.
     *            Danach alle finalen Indizes, bis zur Größe maxCount.
     * @param relationType
     *            Bitkombination der Relationen
     *            [hasContext 4|hasChild 2|hasPart 1|isContextedBy 0x20|isA 0x10|isPartOf 8],
     *            über die auf die nächsten Knoten gehüpft wird.
     * @param maxDepth
     *            Die Tiefe (maximale Anzahl der zu überquerenden Kanten)
     *            der Rekursion.
     *            <br/>Bei negativem Wert ist die
     *            Rekursionstiefe unbeschränkt.
     * @param maxCount
     *            Maximale Größe von <code>indices</code>.
     *            <br/> Wenn schon erreicht, wird nicht erweitert.
     * @param context
     *           Wenn nicht <code>null</code>, wird für jeden Index
     *           die Ebene (ab 0), auf der er gefunden wurde, eingetragen.
     * @param indexToText
     *            Mappings NAME --> TXT für alle gefundenen Indizes. Wenn
     *            <code>null</code> übergeben wird, wird es nicht verwendet.            
     * @param idlogik
     *            Der für die Aktion zu nutzende IDLOGIK-Client.
     * @param viewID Die View-Id.
     * @return
     *            Die Anzahl der Rekursionsschritte.
     */
    public static int expandIndices(final Set<String> indices,
        final int relationType,
        final int maxDepth,
        final int maxCount,
        final Map<String, Integer> context,
        final Map<String, String> indexToText,
        final IDLOGIK idlogik, final int viewID) {
        // count is both the current level and the number of finished rounds. Start indices get
        // level 0 in context.
        int count = 0;
        if (context != null) {
            for (String element: indices) {
                context.put(element, Integer.valueOf(count));
            }
        }
        // A copy, so that adding to indices during the loop does not change the set being searched
        // from.
        Set<String> currIndices = new HashSet<String>(indices);
        Set<String> nextIndices = new HashSet<String>();
        int maxRec = maxDepth;
        // A negative depth means no depth limit, bounded only by maxCount or by running out of new
        // nodes.
        if (maxDepth < 0) maxRec = Integer.MAX_VALUE;
        // The loop also stops as soon as a level finds nothing new. If indices already reach
        // maxCount, the loop does not run and 0 is returned.
        while (count < maxRec && indices.size() < maxCount
            && currIndices.size() > 0) {
            // Budget for this level. For example, with maxCount 10 and 7 known indices, up to 3
            // new ones may be added, shared among all selected relations in the order below.
            int maxNew = maxCount - indices.size();
            // Zuerst absteigende Kanten (hasContext, hasChild, hasPart),
            // dann aufsteigende (isContextedBy, isA, isPartOf)
            if ((relationType & REL_CHILDREN_HASCONTEXT) != 0 && maxNew > 0) {
                // Suche nach absteigenden
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        HASCONTEXT_RELATION, ListIndicesWrapper.SHARP, maxNew,
                        indexToText, idlogik, viewID);
            }
            // Bit 2 is sent as the is-a relation in the downward direction (hasChild).
            if ((relationType & REL_CHILDREN_ISA) != 0 && maxNew > 0) {
                // IS_A-Kanten in der richtigen Orientierung suchen
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        ISA_RELATION, ListIndicesWrapper.SHARP, maxNew,
                        indexToText, idlogik, viewID);
            }
            if ((relationType & REL_CHILDREN_PARTOF) != 0 && maxNew > 0) {
                // PART_OF-Kanten in der richtigen Orientierung suchen
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        PARTOF_RELATION, ListIndicesWrapper.SHARP, maxNew,
                        indexToText,
                        idlogik, viewID);
            }
            // Bits 0x20, 0x10 and 8 are the upward versions of 4, 2 and 1, sent with UNSHARP.
            if ((relationType & REL_PARENTS_HASCONTEXT) != 0
                && maxNew > 0) {
                // Suche nach aufsteigenden hasCtx
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        HASCONTEXT_RELATION, ListIndicesWrapper.UNSHARP,
                        maxNew, indexToText, idlogik, viewID);
            }
            if ((relationType & REL_PARENTS_ISA) != 0
                && maxNew > 0) {
                // IS_A-Kanten in der richtigen Orientierung suchen
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        ISA_RELATION, ListIndicesWrapper.UNSHARP, maxNew,
                        indexToText, idlogik, viewID);
            }
            if ((relationType & REL_PARENTS_PARTOF) != 0
                && maxNew > 0) {
                // PART_OF-Kanten in der richtigen Orientierung suchen
                maxNew =
                    expandRelation(indices,
                        currIndices, nextIndices,
                        PARTOF_RELATION, ListIndicesWrapper.UNSHARP,
                        maxNew, indexToText, idlogik, viewID);
            }
            // Ebene der neu gefundenen Indizes eintragen
            if (context != null) {
                // Only nodes that are new in this round end up in nextIndices, so a node keeps the
                // lowest level it was found on.
                for (String nextIndex: nextIndices) {
                    context.put(nextIndex, Integer.valueOf(count + 1));
                }
            }
            // The two sets swap roles: the new nodes become the search front for the next level,
            // and the old set is reused after being cleared.
            Set<String> h = currIndices;
            currIndices = nextIndices;
            nextIndices = h;
            nextIndices.clear();
            ++count;
        }
        return count;
    }

    /**
     * Gibt die Liste an Relationen als eine Zeile zurück für Debugausgaben.
     * 
     * @param relationType
     *            Bitkombination der Relationen
     *            [hasContext 4|hasChild 2|hasPart 1|isContextedBy 0x20|isA 0x10|isPartOf 8].
     * @return Die Liste der Relationen als String.
     */
    public static final String relationsToString(final int relationType) {
        // The names come out in the same order and with the same bits as the expansion in
        // expandIndices, joined by "|". A value of 0 gives an empty string.
        StringBuilder str = new StringBuilder();
        String sep = "";
        if ((relationType & REL_CHILDREN_HASCONTEXT) != 0) {
            str.append(sep); sep = "|"; str.append("hasContext");
        }
        if ((relationType & REL_CHILDREN_ISA) != 0) {
            str.append(sep); sep = "|"; str.append("hasChild");
        }
        if ((relationType & REL_CHILDREN_PARTOF) != 0) {
            str.append(sep); sep = "|"; str.append("hasPart");
        }
        if ((relationType & REL_PARENTS_HASCONTEXT) != 0) {
            str.append(sep); sep = "|"; str.append("isContextedBy");
        }
        if ((relationType & REL_PARENTS_ISA) != 0) {
            str.append(sep); sep = "|"; str.append("isA");
        }
        if ((relationType & REL_PARENTS_PARTOF) != 0) {
            str.append(sep); sep = "|"; str.append("isPartOf");
        }
        return str.toString();
    }

}
