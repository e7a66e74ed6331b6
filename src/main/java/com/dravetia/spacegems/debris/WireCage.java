package com.dravetia.spacegems.debris;

import com.dravetia.spacegems.SpaceGemsGame;
import com.dravetia.spacegems.board.OrderedActor;
import com.dravetia.spacegems.display.AnimatedImage;

public final class WireCage extends OrderedActor {
    float scale;
    float radius;
    float turnCount;

    public WireCage() {
        scale = SpaceGemsGame.getInstance().screenRouter.b.B;
        radius = SpaceGemsGame.getInstance().screenRouter.b.n();
        turnCount = 0.0F;
        // Three wires spread a third of a turn apart from a random start angle.
        float start = (float)Math.random() * 6.2831855F * 1.0F;
        addWire(start);
        addWire(start+2.0943952F);
        addWire(start+2.0943952F+2.0943952F);
    }

    private static void spinWire(AnimatedImage wire) {
        wire.a(com.badlogic.gdx.f.a.a.a.b((Math.random()>0.5?1:-1)*((float)Math.random()*90.0F + 20.0F), 1.0F, null));
    }

    private void addWire(float angle) {
        AnimatedImage wire = new AnimatedImage("cage_wire");
        b(wire);
        wire.e(radius);
        wire.a(0.0F, 0.0F, 1);
        // This equals scale times five. Each wire's offset has this length along its angle, e.g.
        // 50 at angle zero gives (50, 0).
        float speed = SpaceGemsGame.getInstance().screenRouter.b.B*5.0F;
        wire.a(com.badlogic.gdx.f.a.a.a.b(com.badlogic.gdx.f.a.a.a.a((float)Math.cos(angle)*speed, (float)Math.sin(angle)*speed),
                com.badlogic.gdx.f.a.a.a.a(com.badlogic.gdx.f.a.a.a.a(0.7F), com.badlogic.gdx.f.a.a.a.b(0.0F, 0.3F),
                com.badlogic.gdx.f.a.a.a.a(new Runnable() {

            @Override
            public final void run() {
                wire.a();
            }
        }))));
        a(wire);
    }
}
