/*
 * Paints each table cell's background from its row's device state (model column 3) and
 * reachability flag (model column 2). When the renderer is busy, running rows get a blue tone and
 * rows in the selected state get a pale blue. When it is not busy, only the pale blue for rows in
 * the selected state applies. Any cell not painted this way falls through to paintIdleCell, which
 * handles unreachable rows or defers to the default painter.
 */
package com.quavivex.comm.wb;

import com.quavivex.comm.enums.BEnumDeviceState;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.Graphics;
import javax.baja.sys.BBoolean;
import javax.baja.ui.table.TableCellRenderer;

/**
 * Paints cell backgrounds according to the device state and reachability of each row.
 */
public class StatusTableCellRenderer extends TableCellRenderer {

    /**
     * Read on every paint call to choose between the busy and idle highlight rules.
     */
    private boolean busy;

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    @Override
    protected void paintCellBackground(Graphics g, Cell cell) {

        // check the status column cell value.
        int colNum = 3;
        int rowNum = cell.row;
        // Takes the whole column's values and indexes them by row, so the row must lie within the
        // model's column array.
        Object cellValue = getTable().getModel().getColumnValues(colNum)[rowNum];

        if (busy) {
            // while busy, highlight running and selected rows
            if (cellValue instanceof BEnumDeviceState) {
                BBrush brush = null;
                // If Running
                if (((BEnumDeviceState) cellValue).equals(BEnumDeviceState.running)) {
                    // Running rows use a darker blue when selected in the table and a lighter blue
                    // otherwise, so selection stays visible.
                    brush = cell.selected ? BBrush.makeSolid(BColor.make(135, 182, 235)) : BBrush.makeSolid(BColor.make(177, 206, 240));
                }
                // If Selected
                else if (((BEnumDeviceState) cellValue).equals(BEnumDeviceState.selected)) {
                    // When the row is also selected in the table, the brush stays null and the
                    // idle path paints the normal selection instead.
                    if (!cell.selected) {
                        brush = BBrush.makeSolid(BColor.make(212, 228, 245));
                    }
                }
                if (brush != null) {
                    g.setBrush(brush);
                    g.fillRect(0, 0, cell.width, cell.height);
                } else {
                    // A null brush also covers every device state other than running or selected.
                    paintIdleCell(g, cell);
                }
            } else {
                paintIdleCell(g, cell);
            }
        } else {
            if (cellValue instanceof BEnumDeviceState) {
                // Outside busy mode, running rows get no highlight; only unselected rows in the
                // selected state are tinted.
                if (((BEnumDeviceState) cellValue).equals(BEnumDeviceState.selected) && !cell.selected) {
                    g.setBrush(BBrush.makeSolid(BColor.make(212, 228, 245)));
                    g.fillRect(0, 0, cell.width, cell.height);
                } else {
                    paintIdleCell(g, cell);
                }
            } else {
                paintIdleCell(g, cell);
            }
        }
    }

    private void paintIdleCell(Graphics g, Cell cell) {

        // highlight unreachable devices
        int reachColNum = 2;
        int rowNum = cell.row;
        Object reachableValue = getTable().getModel().getColumnValues(reachColNum)[rowNum];
        // A value that is not a BBoolean, including null, counts as unknown and gets default
        // painting.
        if ((reachableValue instanceof BBoolean) && !((BBoolean) reachableValue).getBoolean()) {
            // if unreachable
            BBrush brush = null;
            if (cell.selected) {
                // Unreachable rows that are selected keep the standard selection colour instead of
                // orange.
                brush = getSelectionBackground(cell);
            } else {
                brush = BBrush.makeSolid(BColor.orange);
            }
            g.setBrush(brush);
            g.fillRect(0, 0, cell.width, cell.height);

        } else {
            // else if unknown or reachable
            super.paintCellBackground(g, cell);
        }
    }

}
