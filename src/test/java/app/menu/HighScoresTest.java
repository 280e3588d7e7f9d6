/*
 * Checks HighScores through table, which rebuilds the labels and joins the first five, so each
 * assert sees the ranked name and score pairs. A new HighScores opened on the same store name
 * rereads what an earlier instance saved.
 */
package app.menu;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import NorvaRen.Handset;
import NorvaRen.ShootGameCanvas;

/** Job 7: the five best scores in a record store. */
public class HighScoresTest {
    static String table(HighScores scores) {
        scores.buildLabels();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < 5; i++) {
            s.append(i == 0 ? "" : ", ").append(scores.labels[i]);
        }
        return s.toString();
    }

    @Test
    public void theGameKeepsItsTableInTheStoreNorvaRen() throws Exception {
        ShootGameCanvas canvas = Handset.start();
        // Before any score is added the table holds the five default entries.
        assertEquals("老大   100, 老二   80, 老三   60, 老四   40, 小五   20", table(canvas.getHighScores()));
        canvas.getHighScores().addScore("Ann", 90);
        // Ann at 90 goes between 100 and 80, pushing the lowest entry, 20, off the end; the fresh
        // instance shows the change was stored.
        assertEquals("老大   100, Ann   90, 老二   80, 老三   60, 老四   40", table(new HighScores("NorvaRen")));
    }

    @Test
    public void aScoreGoesInAtItsRankAndTheLowestDropsOff() throws Exception {
        Handset.start();
        HighScores scores = new HighScores("rules");
        // a tie goes below the entry it ties with
        scores.addScore("Tie", 80);
        assertEquals("老大   100, 老二   80, Tie   80, 老三   60, 老四   40", table(scores));
        scores.addScore("Top", 101);
        assertEquals("Top   101, 老大   100, 老二   80, Tie   80, 老三   60", table(scores));
        // beating none leaves the table as it was
        scores.addScore("Low", 60);
        // 60 only equals the lowest score, and ties rank below, so Low falls outside the five and
        // the lowest entry is unchanged.
        assertEquals(60, scores.getLowestScore());
        assertEquals("老三", scores.getLowestName());
        assertEquals("Top   101, 老大   100, 老二   80, Tie   80, 老三   60", table(new HighScores("rules")));
    }
}
