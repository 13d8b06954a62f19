/*
 * Builds a results window for a DurakTable. When mpoints responses are given, each row shows a
 * response's name, its mpoints value and its money change with any rake in brackets; otherwise
 * each row shows the name, the first id prefixed with a plus when positive, and the tag of the
 * place found by that name. The score table sits below a header line giving the match count, and
 * event 7 sends a request carrying the table's id.
 */
package unnamed;

public final class ResultsScreen extends ListWindow {
	private DurakTable tables;
	private ScrollableTable layout;

	public ResultsScreen(DurakTable table, ServicesResponse[] results, ServicesResponse[] mpoints) {
		super(288, null);
		
		SystemFont smallerFont = ResourceLoader.getFont(1);
		// Four times the widest character, used as the width of both number columns.
		int height = smallerFont.getMaxCharWidth() << 2;
		ScreenFactory.getRoomSlot(-12);
		layout = new ScrollableTable(new int[] {-201, height, height}, new int[0], true);
		layout.invalidateLayout();
		layout.setFill(true);
		layout.setHighlightColor(16777215);
		layout.setRowHeightIndex(ResourceLoader.getFont(1).getMaxCharHeight() << 1);
		int i;
		// mpoints takes precedence; results is read only when mpoints is null, so it must be
		// non-null then.
		if (mpoints != null) {
			long[] amounts = new long[mpoints.length];
			long[] costs = new long[mpoints.length];
			int[] teams = new int[mpoints.length];
			for (i = 0; i < mpoints.length; i++) {
				ServerEntry[] fields = mpoints[i].items;
				// Fields with other names are ignored, and a missing field leaves its value at 0.
				for (int j = 0; j < fields.length; j++) {
					String code = fields[j].name;
					if ("mpoints".equals(code)) {
						teams[i] = fields[j].details.intVal.intValue();
					} else if ("money".equals(code)) {
						amounts[i] = fields[j].details.longVal.longValue();
					} else if ("rake".equals(code)) {
						costs[i] = fields[j].details.longVal.longValue();
					}
				}
			}
			for (int id = 0; id < mpoints.length; id++) {
				layout.addRow();
				addCell(layout, id, 0, mpoints[id].name, 6);
				addCell(layout, id, 1, String.valueOf(teams[id]), 3);
				String seatLabel = String.valueOf(amounts[id]);
				// A positive amount gets a plus and a nonzero rake is appended, e.g. 150 with rake
				// 5 gives +150(5), while -20 with rake 0 gives -20.
				if (amounts[id] > 0L) {
					seatLabel = "+".concat(seatLabel);
				}
				if (costs[id] != 0L) {
					seatLabel = seatLabel.concat("(").concat(String.valueOf(costs[id])).concat(")");
				}
				addCell(layout, id, 2, seatLabel, 3);
			}
		} else {
			for (i = 0; i < results.length; i++) {
				layout.addRow();
				addCell(layout, i, 0, results[i].name, 6);
				int[] ids = results[i].ids;
				if (ids != null && ids.length > 0 && ids[0] > 0) {
					addCell(layout, i, 1, "+".concat(String.valueOf(ids[0])), 3);
				} else {
					addCell(layout, i, 1, "", 3);
				}
				// A place with this name is required, since its tag is read directly.
				PlaceContainer lobbyPlace = (PlaceContainer) table.findPlaceByName(results[i].name);
				addCell(layout, i, 2, lobbyPlace.tag.toString(), 3);
			}
		}
		ScrollableTable outerTab = new ScrollableTable(TableGrid.createEmptyIndexArray(1), new int[0]);
		outerTab.setRowHeightIndex(ResourceLoader.getFont(1).getMaxCharHeight() << 1);
		// The header must yield a match count, as intValue is called on it directly.
		Integer handsToWin = Formatter.getMatches(table.getLayout().header);
		outerTab.addRow();
		addCell(outerTab, outerTab.getLastRow() - 1, 0, "_match _to ".concat(String.valueOf(handsToWin.intValue())),
			3);
		outerTab.addRow();
		outerTab.setItem(layout, 0, outerTab.getLastRow() - 1);
		createLabeledWindow(outerTab, null, -1101, -12, false);
		relayoutVertical();
		animated = false;
		// The table is stored for the request sent by onChildEvent.
		tables = table;
	}

	private static void addCell(ScrollableTable layout1, int row, int col, String text, int align) {
		LabelItem label = new LabelItem(text);
		Component comp = label;
		comp.setTheme(ResourceLoader.getFont(1));
		label.setAlign(align);
		layout1.setItem(comp, col, row);
		layout1.setCellBounds(0, row, 8, 8);
		
		UrlLauncher.paintCell(layout1, col, row);
	}

	protected final void onSelect(int index) {
	}

	public final void onChildEvent(int what, Component parent, Component child) {
		super.onChildEvent(what, parent, child);
		switch (what) {
		default:
			break;
		case 7:
			// Sends the table's id with the value 2, then calls hasFlag(1).
			InviteDialog.sendIdIntRequest(((Table) tables).tableInfo.tableId, 2);
			hasFlag(1);
		}
	}
}
