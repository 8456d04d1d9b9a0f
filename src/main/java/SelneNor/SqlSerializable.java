package SelneNor;

/**
 * A piece of a SQL statement that a {@link SqlVisitor} walks; its toString() is its SQL text.
 */
public interface SqlSerializable {

    void accept(SqlVisitor visitor) throws Exception;
}
