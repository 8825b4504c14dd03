/*
 * Builds, for one executed statement, a per-column table giving the result-class field each
 * selected column fills and the dotted path to that field. Column labels are lowercased and looked
 * up in the result class's ClassSchema. A column with no mapping fails the whole query unless the
 * ObjectQuery ignores missing select fields. In that case the column's entries stay null and
 * ignoreColumn reports it. Positions passed to the getters are zero-based.
 */
package com.melrotia.dbms.query;

import java.lang.reflect.Field;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public final class QueryMetaData {

    private final ClassSchema classSchema;
    private final FieldAttrib[] fieldAttribs;
    /**
     * For each column, the field path split on dots; null for ignored columns.
     */
    private final String[][] fieldPaths;

    public static QueryMetaData newQueryMetaData(final ObjectQuery query, final PreparedStatement statement)
            throws SQLException {
        return new QueryMetaData(query, statement);
    }

    private QueryMetaData(final ObjectQuery query, final PreparedStatement statement)
            throws SQLException {
        this.classSchema = ClassSchema.getClassSchema(query.getResultClass(), true);
        final ResultSetMetaData metaData = statement.getMetaData();
        final int columnCount = metaData.getColumnCount();
        this.fieldAttribs = new FieldAttrib[columnCount];
        this.fieldPaths = new String[columnCount][];
        for (int i = 0; i < columnCount; i++) {
            final ClassSchema classSchema = this.getClassSchema();
            // JDBC columns are 1-based while the arrays are 0-based. The label is lowercased
            // before lookup, so a label USER_ID is looked up as user_id.
            final String lowerColName = metaData.getColumnLabel(i + 1).toLowerCase();
            final AttribAndObject attribAndObject = classSchema.getFieldAttribByDBColName(lowerColName, null);
            if (attribAndObject != null)
                this.fieldAttribs[i] = attribAndObject.getFieldAttrib();
            else
                this.fieldAttribs[i] = null;
            if (this.fieldAttribs[i] == null) {
                if (!query.getIgnoreMissingSelectFields())
                    throw new SQLException(
                            String.format("Class %s does not have mapping for column %s", this.getClassSchema().getName(), lowerColName));
                this.fieldPaths[i] = null;
            }
            else {
                final String path = this.getClassSchema().getFieldPath("this", lowerColName);
                // The dotted path is split into its segments, so a path a.b.c gives three entries.
                this.fieldPaths[i] = path.split("\\.");
            }
        }
    }

    public int getAttribCount() {
        return fieldAttribs.length;
    }

    public final ClassSchema getClassSchema() {
        return this.classSchema;
    }

    public boolean ignoreColumn(final int pos) {
        return this.getFieldAttrib(pos) == null;
    }

    public FieldAttrib getFieldAttrib(final int pos) {
        return this.fieldAttribs[pos];
    }

    public String[] getFieldPath(final int pos) {
        return this.fieldPaths[pos];
    }

    /**
     * Valid only for columns where ignoreColumn is false, since an ignored column has a null
     * attribute.
     */
    public Field getField(final int pos) {
        return this.getFieldAttrib(pos).getField();
    }
}
