/*
 * Serialises the current saveData to JSON and writes it to a local file chosen by game mode, with
 * the Json instance configured once in the constructor.
 */
package com.dravetia.spacegems.effects;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

public final class SaveManager {

public SaveData saveData = null;
public Json json = new Json();

public SaveManager() {
  // Without prototypes every field is written, even ones equal to their default values, and
  // unknown fields are skipped when reading instead of throwing.
  json.setUsePrototypes(false);
  json.setIgnoreUnknownFields(true);
  json.setOutputType(JsonWriter.OutputType.json);
}

public final static String getSaveFileName(Level.Mode mode) {
  switch (mode) { 
    case TIMED : return "gamesave_timed.json";
    case MOVES : return "gamesave_moves.json";
    case INFINITE : return "gamesave_infinite.json";
    default : return "gamesave.json";
  }
}

/**
 * Overwrites the mode's save file each time, since append is false; each mode keeps its own file,
 * so saves never overwrite another mode's.
 */
public final void save(Level.Mode mode) {
  Gdx.files.local(getSaveFileName(mode)).writeString(json.toJson(saveData), false);
}

}
