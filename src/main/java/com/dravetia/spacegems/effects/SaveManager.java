package com.dravetia.spacegems.effects;

import com.badlogic.gdx.utils.l;

public final class SaveManager {

public SaveData saveData = null;
public l json = new l();

public SaveManager() {
  json.c = false;
  json.e = true;
  json.d = com.badlogic.gdx.utils.o.b.json;
}

/**
 * Each mode has its own file, so saving in one mode never overwrites another mode's save.
 */
public final static String getSaveFileName(Level.Mode mode) {
  switch (mode) { 
    case TIMED : return "gamesave_timed.json";
    case MOVES : return "gamesave_moves.json";
    case INFINITE : return "gamesave_infinite.json";
    default : return "gamesave.json";
  }
}

public final void save(Level.Mode mode) {
  com.badlogic.gdx.g.e.c(getSaveFileName(mode)).e(json.a(saveData));
}

}
