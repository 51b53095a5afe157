package com.renvizo.preview.utils;

import com.renvizo.preview.bean.MediaEffectInfo;

import java.util.LinkedList;
import java.util.Stack;

/**
 * Undo/redo history of the import editor, one page per media in the order of the editor's list.
 * The bottom entry of a page's undo stack is the page's starting state, so undo needs two entries.
 */
public final class EditHistory {

    /** One entry per media, kept in step with the editor's list of photos. */
    public final LinkedList<PageHistory> pages = new LinkedList<>();

    /** The history of one media. */
    public static final class PageHistory {
        public final Stack<EditHistoryEntry> undoStack = new Stack<>();
        public final Stack<EditHistoryEntry> redoStack = new Stack<>();
    }

    /** A state of a media's edit and the kind of operation that led to it. */
    public static final class EditHistoryEntry {
        public final int type;
        public final MediaEffectInfo info;
        /** For an undo result: the type of the operation that was undone. */
        public int revertedType;

        public EditHistoryEntry(int type, MediaEffectInfo info) {
            this.type = type;
            this.info = info;
        }
    }

    /**
     * Records a new state of the media at {@code page} after an operation of {@code type}: a copy
     * goes onto its undo stack and its redo stack is cleared.
     */
    public void push(int page, MediaEffectInfo info, int type) {
        if (page < 0) {
            return;
        }
        while (pages.size() <= page) {
            pages.add(new PageHistory());
        }
        PageHistory history = pages.get(page);
        history.undoStack.push(new EditHistoryEntry(type, info == null ? null : info.copy()));
        history.redoStack.clear();
    }
}
