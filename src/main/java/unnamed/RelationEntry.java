package unnamed;

/**
 * One relation (friend) record in the relations reply of the user operations service.
 */
public final class RelationEntry {
}
