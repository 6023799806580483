package app.attachment;

/**
 * One row of the flattened attachment lists: its view type (AttachmentTypeOrdinals.HEADER for a
 * group header; in the grid 0, 1 or 2 for a row of one, two or three tiles), the group it belongs
 * to, and the index in that group of its (first) attachment, -1 for a header.
 */
final class ListRow {
    final int type;
    final int groupIndex;
    final int childIndex;

    ListRow(int type, int groupIndex, int childIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
