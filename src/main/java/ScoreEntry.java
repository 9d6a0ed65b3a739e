/**
 * An opponent's championship total.
 */
final class ScoreEntry {

    int points;

    String name;

    ScoreEntry(int points, String name) {
        this.points = points;
        this.name = name;
    }
}
