/*
 * Keeps a five-entry high-score table, ranked best first, in parallel name and score arrays that
 * mirror a record store. Most public methods open the store, reload the arrays from it and close
 * it again, so in-memory values are replaced by the stored ones before use. Each record holds one
 * rank: an int score followed by a UTF name, with rank i kept in record ID i + 1. The constructor
 * seeds an empty store with default entries, and addScore inserts a new entry and writes all five
 * back.
 */
package app.menu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public class HighScores {
    private RecordStore store = null;
    private String storeName = "";
    /**
     * Rank order: index 0 is the highest score and index 4 the lowest; names[i] and scores[i]
     * belong together.
     */
    public String[] names = new String[5];
    public int[] scores = new int[5];
    /**
     * Filled only by buildLabels; each slot stays null until then.
     */
    public String[] labels = new String[5];

    /**
     * Loading before writing means an empty store gets the initDefaults entries and is then given
     * its five records, while an existing table is read and written back unchanged.
     */
    public HighScores(String name) {
        this.storeName = name;
        this.openStore();
        this.loadRecords();
        this.writeRecords();
        this.closeStore();
    }

    /**
     * Changes only the arrays; nothing reaches the store until writeRecords runs.
     */
    public void initDefaults() {
        //names
        this.names[0] = "老大";
        this.names[1] = "老二";
        this.names[2] = "老三";
        this.names[3] = "老四";
        this.names[4] = "小五";


        //scores
        this.scores[0] = 100;
        this.scores[1] = 80;
        this.scores[2] = 60;
        this.scores[3] = 40;
        this.scores[4] = 20;
    }

    public void openStore() {
        try {
            // The true flag creates the store if it does not exist yet.
            this.store = RecordStore.openRecordStore(this.storeName, true);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error opening").append(this.storeName).append(":").append(e.toString()).toString());
        }
    }

    public void closeStore() {
        try {
            this.store.closeRecordStore();
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error closing").append(e.toString()).toString());
        }
    }

    public void writeRecords() {
        try {
            // A store without exactly five records gets five new ones appended; otherwise each
            // rank overwrites its own record.
            if (this.store.getNumRecords() != 5) {
                for (int i = 0; i < 5; ++i) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DataOutputStream dataStream = new DataOutputStream(byteStream);
                    // This is the layout loadRecords reads back: a 4-byte int, then writeUTF's
                    // 2-byte length and the encoded name.
                    dataStream.writeInt(this.scores[i]);
                    dataStream.writeUTF(this.names[i]);
                    byte[] data = byteStream.toByteArray();
                    this.store.addRecord(data, 0, byteStream.size());
                    byteStream.close();
                    dataStream.close();
                }
            } else {
                for (int i = 0; i < 5; ++i) {
                    // Each rank is written under its own try, so one failed setRecord still lets
                    // the remaining ranks be written.
                    try {
                        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                        DataOutputStream dataStream = new DataOutputStream(byteStream);
                        dataStream.writeInt(this.scores[i]);
                        dataStream.writeUTF(this.names[i]);
                        byte[] data = byteStream.toByteArray();
                        this.store.setRecord(i + 1, data, 0, data.length);
                        byteStream.close();
                        dataStream.close();
                    } catch (Exception e) {
                        System.out.println(new StringBuffer().append("Error adding record full").append(i).append(e.toString()).toString());
                    }
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error writing records").append(e.toString()).toString());
        }

    }

    /**
     * Like the other getters below, this reopens and reloads the store first, so it returns the
     * stored value rather than any unsaved in-memory change.
     */
    public int getTopScore() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.scores[0];
    }

    public int getLowestScore() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.scores[4];
    }

    public String getTopName() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.names[0];
    }

    public String getLowestName() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.names[4];
    }

    /**
     * index must be 0 to 4, or the array access throws.
     */
    public String getName(int index) {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.names[index];
    }

    public int getScore(int index) {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        return this.scores[index];
    }

    public void buildLabels() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
        for (int i = 0; i < 5; ++i) {
            // For a score of 100 the label is the name, three spaces, then "100".
            this.labels[i] = (new StringBuffer()).append(this.names[i]).append("   ").append(this.scores[i]).toString();
        }

    }

    public void reload() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
    }

    public void refresh() {
        this.openStore();
        this.loadRecords();
        this.closeStore();
    }

    /**
     * Needs an open store. On any read error the message is printed and ranks not yet read keep
     * their previous values.
     */
    public void loadRecords() {
        try {
            if (this.store.getNumRecords() <= 0) {
                // An empty store leaves the arrays at the defaults; they are not written to the
                // store here.
                this.initDefaults();
            } else {
                // The buffer grows to the largest record seen and is reused, so bytes from a
                // longer earlier record can follow a shorter one; readInt and readUTF stop at the
                // encoded lengths and never reach them.
                byte[] buffer = new byte[5];
                for (int i = 0; i < this.store.getNumRecords(); ++i) {
                    if (this.store.getRecordSize(i + 1) > buffer.length) {
                        buffer = new byte[this.store.getRecordSize(i + 1)];
                    }

                    this.store.getRecord(i + 1, buffer, 0);
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(buffer);
                    DataInputStream dataStream = new DataInputStream(byteStream);
                    this.scores[i] = dataStream.readInt();
                    this.names[i] = dataStream.readUTF();
                }
            }
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error reading record ").append(e.toString()).toString());
        }

    }

    /**
     * Works only while the store is open, between openStore and closeStore.
     */
    public void deleteRecord(int recordId) {
        try {
            this.store.deleteRecord(recordId);
        } catch (Exception e) {
            System.out.println(new StringBuffer().append("Error del record").append(e.toString()).toString());
        }

    }

    /**
     * Example: with scores 100, 80, 60, 40, 20, adding 70 fails the test at ranks 0 and 1; at rank
     * 2 it moves 40 to index 4 and 60 to index 3 and stores 70, giving 100, 80, 70, 60, 40, and
     * the old 20 is dropped.
     */
    public void addScore(String name, int score) {
        this.openStore();
        this.loadRecords();
        boolean inserted = false;
        int rank = 0;
        // insert the score at the first rank it beats, shifting the lower ones down
        while (rank < 5 && !inserted) {
            // The strict comparison places a new score equal to an existing one below it; a score
            // no higher than the lowest changes nothing, though the table is still rewritten.
            if (this.scores[rank] < score && rank <= 4) {
                // Copying from index 3 downward moves each entry one slot lower before that slot
                // is overwritten, and the entry at index 4 falls off.
                for (int j = 3; j >= rank; --j) {
                    this.names[j + 1] = this.names[j];
                    this.scores[j + 1] = this.scores[j];
                }

                this.scores[rank] = score;
                this.names[rank] = name;
                inserted = true;
            }

            ++rank;
        }

        this.writeRecords();
        this.closeStore();
    }
}
