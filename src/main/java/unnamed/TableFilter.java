/*
 * Builds a filter window with one form control per service parameter, keeps each control's current
 * value in a Hashtable keyed by the control, and stores the values as encoded filter records. load
 * reads the saved bytes, copies a matching stored value into each descriptor, then has
 * ParamFormBuilder create the controls. Event 9 updates the model and usually calls reload, which
 * encodes the current values into cachedData and rebuilds the form from them without persisting.
 * Event 7 persists the settings, clears the table list screen and requests a fresh filtered list,
 * and event 8 discards cachedData. The "gametype" entry sets TableManager.selectedGameType but is
 * never written to the records.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class TableFilter extends ListWindow {
    /**
     * Encoded filter records; between reloads it holds unsaved edits, so a recreating load reuses
     * it instead of reading storage.
     */
    private byte[] cachedData;
    private String gameType;
    private String selectedField;

    /**
     * Maps each created control to its ModelEntry; its size decides the record count in
     * saveSettings.
     */
    private Hashtable entries;
    private DividedColumn filterPanel;
    private ServiceBundle[] params;

    public TableFilter(String screenTitle, ServiceBundle[] p) {
        super(288, screenTitle);
        gameType = TableManager.selectedGameType;
        // Not recreating, so the saved bytes are read from storage.
        load(p, false);
    }

    public final void setScreen(TiledImage background) {
        setZOrder(4491451);
        initState();
        setTransparent(false);
    }

    public final void load(ServiceBundle[] p, boolean recreating) {
        params = p;
        // With no parameters only an error label window is built, and no entries or panel are
        // created.
        if (p == null || p.length == 0) {
            LabelItem errorFld;
            (errorFld = new LabelItem("NO PARAMETERS!!!")).setAlign(3);
            ScreenFactory.getRoomSlot(-14);
            createLabeledWindow(errorFld, "_tablesfilter", 102, -14, true);
            return;
        }

        entries = new Hashtable();
        filterPanel = ScreenFactory.createColumn();
        filterPanel.setFillWidth(true);

        ServerList fl = new ServerList();
        // A first load, or a recreate after event 8 cleared cachedData, reads storage; any other
        // recreate keeps the in-memory edits.
        if (cachedData == null || !recreating) {
            cachedData = SettingsStore2.getBytes(PrefKeys.GAME_FILTER_KEY, "1.0.0",
                    TableManager.getFilterKey());
        }

        if (cachedData != null) {
            try {
                // A parse failure is only printed and loading goes on.
                fl.parseFrom(cachedData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Each parameter adds its own control, then the controls of the item at
        // ParamFormBuilder.lastSelectedIndex under the parameter's name; that index must be valid
        // for every parameter that has items.
        for (int i = 0; i < p.length; i++) {
            addParam(cachedData, fl, p[i].descriptor, null);
            if (p[i].items.length > 0) {
                ServiceItem it = p[i].items[ParamFormBuilder.lastSelectedIndex];
                for (int z = 0; z < it.descriptors.length; z++) {
                    addParam(cachedData, fl, it.descriptors[z], p[i].descriptor.name);
                }
            }
        }

        ModelEntry me;
        // Re-reads gameType from the current value of the gametype entry that ParamFormBuilder
        // built.
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            if ((me = (ModelEntry) e.nextElement()) != null) {
                if (me.id.equals("gametype")) {
                    gameType = me.curValue.toString();
                }
            }
        }

        ScreenFactory.getRoomSlot(-11);
        createLabeledWindow(filterPanel, "_tablesfilter", 102, -11, true);

        Component comp;
        // The control edited last, found through its entry id, is passed to
        // FrameManager.canDiscard, with the panel as the fallback.
        if ((comp = findField(selectedField)) == null) {
            comp = filterPanel;
        }
        FrameManager.canDiscard(comp);
    }

    private Component addParam(byte[] filterData, ServerList fl, ServiceDescriptor m, String parentName) {
        if (filterData != null) {
            // The first stored record with the descriptor's name supplies its source; fl.records
            // is read only when saved bytes exist.
            for (int i = 0; i < fl.records.length; i++) {
                if (fl.records[i].name.equals(m.name)) {
                    m.source = fl.records[i].details;
                    break;
                }
            }
        }

        return addParamField(m, parentName);
    }

    private Component addParamField(ServiceDescriptor param, String parent) {
        Component comp;
        // The gametype control always starts from the window's gameType, replacing any stored
        // value.
        if (param.name.equals("gametype")) {
            AppShell.getLog().debug(new StringBuffer().append("set Game Type to ").append(gameType).toString());
            param.source = new ItemSource(gameType);
        }

        // Controls are wrapped in Button2 and added in call order; a null component is not added
        // but is still returned.
        if ((comp = ParamFormBuilder.createComponent(param, entries, PrefKeys.GAME_FILTER_KEY, "1.0.0", false, parent)) != null) {
            comp.setAlign(2);
            filterPanel.addItem(new Button2(comp));
        }

        return comp;
    }

    protected final void onSelect(int eventType) {
    }

    private Component findField(String key) {
        return ParamFormBuilder.findByKey(key, entries);
    }

    private Object readValue(ComboBox c) {
        return ParamFormBuilder.getSelectedValue(c, (ModelEntry) entries.get(c));
    }

    public final void onChildEvent(int eventType, Component fireEventTo, Component cmp) {
        super.onChildEvent(eventType, fireEventTo, cmp);

        switch (eventType) {
            case 7: {
                // Makes the chosen game type global, persists the filter bytes and version, clears
                // the list screen (window 8) and sends a list request with reason 5.
                TableManager.selectedGameType = gameType;
                saveSettings(true);
                TableListScreen s;
                hasFlag(0);
                if ((s = (TableListScreen) WindowManager.getWindow(8)) != null) {
                    s.clearTables();
                    s.setStatus("_loading");
                }

                Integer reason = new Integer(5);
                InviteDialog.sendTablesListRequest(reason, TableManager.getTableListFilter(),
                        new Boolean(true), new Integer(TableManager.tableListFilterVersion));
                break;
            }
            case 9: {
                ModelEntry me;
                if ((me = (ModelEntry) entries.get(cmp)) != null) {
                    // Storing the id lets load find the same control again after reload rebuilds
                    // the form.
                    selectedField = me.id;
                    if (cmp instanceof CheckBox) {
                        me.curValue = new Boolean(((CheckBox) cmp).isChecked());
                    } else if (cmp instanceof ComboBox) {
                        me.curValue = readValue((ComboBox) cmp);
                        if (me.id.equals("gametype")) {
                            gameType = me.curValue.toString();
                            reload();
                        } else if (me.id.equals("minplayers")) {
                            int min;
                            // -1 skips the check and the reload. A minimum above the maximum
                            // raises the maximum to it, so min 4 with max 3 sets max to 4, except
                            // that min 2 is not copied when max is below 2.
                            if ((min = Integer.parseInt(me.curValue.toString())) != -1) {
                                Component obj;
                                if ((obj = findField("maxplayers")) != null) {
                                    if (obj instanceof ComboBox) {
                                        int max = ((Integer) readValue((ComboBox) obj)).intValue();
                                        if (min > max && (min != 2 || max >= 2)) {
                                            writeValue(me.curValue, (ComboBox) obj);
                                        }
                                    }
                                }
                                reload();
                            }
                        } else if (me.id.equals("maxplayers")) {
                            int max;
                            // Mirrors the minimum case: a maximum below the current minimum lowers
                            // the minimum to it, and -1 changes nothing and skips the reload.
                            if ((max = Integer.parseInt(me.curValue.toString())) != -1) {
                                Component obj;
                                if ((obj = findField("minplayers")) != null) {
                                    if (obj instanceof ComboBox) {
                                        int min = ((Integer) readValue((ComboBox) obj)).intValue();
                                        if (min > max) {
                                            writeValue(me.curValue, (ComboBox) obj);
                                        }
                                    }
                                }
                                reload();
                            }
                        } else {
                            reload();
                        }
                    } else if (cmp instanceof DateField2) {
                        // Date values are stored without a reload.
                        me.curValue = ((DateField2) cmp).textField.getValue();
                    }
                }
                break;
            }
            case 8:
                hasFlag(0);
                // The next load reads the saved settings again, dropping unsaved edits.
                cachedData = null;
        }
    }

    private void writeValue(Object value, ComboBox c) {
        ParamFormBuilder.selectComboItem(value, c, (ModelEntry) entries.get(c));
    }

    private void reload() {
        saveSettings(false);
        load(params, true);
    }

    private void saveSettings(boolean shouldPersist) {
        ServerList fl = new ServerList();
        // the game type entry is not stored in the filter records
        fl.records = new ServerEntry[entries.size() - 1];

        ModelEntry me;
        Enumeration e = entries.keys();
        int i = 0;
        while (e.hasMoreElements()) {
            Object key;
            // Pending edits in date fields are ended before their values are read.
            if ((key = e.nextElement()) instanceof DateField2) {
                ((DateField2) key).textField.endEdit();
            }

            if (!(me = (ModelEntry) entries.get(key)).id.equals("gametype")) {
                ItemSource fp = ParamFormBuilder.toValueRow(me);
                ServerEntry fe = new ServerEntry(me.id, fp, me.kind);
                fl.records[i++] = fe;
            }
        }

        ProtoWriter writer = ProtoWriter.create();
        if (fl.records != null) {
            for (int j = 0; j < fl.records.length; j++) {
                // Each record's encoding becomes a raw-bytes field numbered 1; load later parses
                // these bytes with ServerList.parseFrom.
                writer.writeRawBytesField(1, fl.records[j].encode());
            }
        }
        cachedData = writer.toByteArray();
        // Only event 7 persists; reload keeps the bytes in memory alone.
        if (shouldPersist) {
            SettingsStore2.setBytes(PrefKeys.GAME_FILTER_KEY, "1.0.0",
                    TableManager.getFilterKey(), cachedData);
            SettingsStore2.setInt(PrefKeys.GAME_FILTER_KEY, "1.0.0", "tlfversion",
                    TableManager.tableListFilterVersion, true);
        }
    }

}
