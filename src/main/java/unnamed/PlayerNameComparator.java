package unnamed;

final class PlayerNameComparator implements Comparer  {
	
	/**
	 * Both arguments must be ItemDescriptor, or the cast throws. Strings passed to the sorter are
	 * not supported.
	 */
	public final int compare(Object o1, Object o2) {
		ItemDescriptor ud1 = (ItemDescriptor)o1;
		ItemDescriptor ud2 = (ItemDescriptor)o2;
		return Util.stringComparer.compare(ud1.name, ud2.name);
	}

}
