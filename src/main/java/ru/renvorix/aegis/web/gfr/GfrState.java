package ru.renvorix.aegis.web.gfr;

enum GfrState {
    STATE_UNKNOWN(-1), STATE_CONNECTED(0), STATE_DISCONNECTED(1);
    private final int state;
    GfrState (int state) {
        this.state = state;
    }
    public char toChar() {
        return (char)state;
    }
}
