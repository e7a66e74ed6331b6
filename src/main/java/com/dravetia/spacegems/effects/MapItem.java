/*
 * Stores the layers of one map position and answers the game's rule questions from them. The
 * layers are the cell, a resting jewel, a second jewel slot, a cover, an obstacle and the blocks
 * above and below. The two jewel setters do not refuse an overwrite: they log it with both jewels'
 * state flags and still store the new jewel. Queries such as canSelect, canFall, canSpawn,
 * isMovable, activate and canUsePowerKey combine the layer types with the jewel's moving,
 * dragging, removing, disappearing and destroyed flags. Each query tests the cover in its own way:
 * isClear uses isBlocking and isFalling, canFall uses isFalling, and isMovable uses isMatchable.
 * getScore turns the same layers into a weighted sum.
 */
package com.dravetia.spacegems.effects;

import com.dravetia.spacegems.SpaceGemsGame;

// one position of the level map and what lies on it
public final class MapItem
{
    /**
     * Second jewel slot, kept apart from jewel. When it is non-null, isStaticJewel, canSpawn and a
     * KeyTile score check all treat the position differently.
     */
    public com.dravetia.spacegems.actors.Tile jewelOnTheWay;      
    public com.dravetia.spacegems.actors.Tile jewel;              // static jewel on this position
    
    public com.dravetia.spacegems.obstacle.Tile cover;
    public com.dravetia.spacegems.piece.Tile obstacle;
    public com.dravetia.spacegems.sprite.GemSprite cell;
    
    /**
     * posX and posY appear here only in the overwrite and missing-cell log messages.
     */
    public float posX, posY;
    public com.dravetia.spacegems.entities.barrier.Barrier upperBlock;
    public com.dravetia.spacegems.entities.barrier.Barrier lowerBlock;       
    
    
    /**
     * When ignored is true, getScore returns 0 before any other check, even for a position with no
     * cell.
     */
    public boolean ignored = false;
    public boolean locked = false;
    public boolean fixed = false;
    /**
     * Added last in getScore, so it can raise or lower the score by any amount on top of the layer
     * weights.
     */
    public int priority = 0;
    
    // true if a plain jewel rests here without blocking coating, motion or a jewel on the way
    private boolean isStaticJewel() {
        // A null jewel fails the instanceof JewelTile test, so the method returns false when no
        // jewel is present. The null branch of the coating test only guards the dereference.
        return (jewelOnTheWay == null) 
                && (jewel == null || !jewel.hasBlockingCoating()) 
                && jewel instanceof com.dravetia.spacegems.actors.JewelTile && !jewel.disappearing 
                && !jewel.destroyed && !jewel.moving && !jewel.dragging && !jewel.removing;
    }
    
    public void setJewelOnTheWay(com.dravetia.spacegems.actors.Tile jewelOnTheWay) {
        // Only replacing one non-null jewel with another is logged. Filling an empty slot or
        // clearing it with null is silent, and the assignment happens in every case.
        if (this.jewelOnTheWay != null && jewelOnTheWay != null) {
            String log = "Setting jewelOnTheWAY over another on position (" + posX + ", " + posY + ")."
                + "  Old jewelOnTheWay: " + this.jewelOnTheWay.getClass().toString()
                +  " lastMoveTime: " + this.jewelOnTheWay.lastUpdate 
                + " isFDiag: " + this.jewelOnTheWay.flagged + " isFDown: " + this.jewelOnTheWay.animatingFall 
                + " isSwapping: " + this.jewelOnTheWay.moving + " isSwapped: " + this.jewelOnTheWay.dragging
                + " isSwappingBack: " + this.jewelOnTheWay.removing + " isExploded: " + this.jewelOnTheWay.destroyed
                + " isExploding: " + this.jewelOnTheWay.disappearing                 
                + " New jewelOnTheWay: " + jewelOnTheWay.getClass().toString()
                + " lastMoveTime: " + jewelOnTheWay.lastUpdate    
                + " isFDiag: " + jewelOnTheWay.flagged + " isFDown: " + jewelOnTheWay.animatingFall 
                + " isSwapping: " + jewelOnTheWay.moving + " isSwapped: " + jewelOnTheWay.dragging
                + " isSwappingBack: " + jewelOnTheWay.removing + " isExploded: " + jewelOnTheWay.destroyed
                + " isExploding: " + jewelOnTheWay.disappearing                 
                + " Cur. time: " + SpaceGemsGame.getInstance().levelScreen.getElapsedTime();
            // The same text goes both to standard output and to the game's error log.
            System.out.println(log);
            SpaceGemsGame.getInstance().logError(log); 
        }      
        
        this.jewelOnTheWay = jewelOnTheWay;
    }
    
    public void setJewel(com.dravetia.spacegems.actors.Tile jewel, int debugCallId) {
        // A jewel placed on a position without a cell is logged but still stored, so later queries
        // may see a jewel with no cell.
        if (cell == null && jewel != null) {
            SpaceGemsGame.getInstance().logError("Trying to set a Jewel on MapItem, which has no Cell," 
                + " on position (" + posX + ", " + posY + ")"); 
        }
        
        // debugCallId is used only in this message, to tell which caller made the overwrite.
        if (this.jewel != null && jewel != null) {
            String log = "Setting jewel over another on position (" + posX + ", " + posY + ")."
                + " debugCallId: " + debugCallId
                + " Static jewel: " + this.jewel.getClass().toString()
                +  " lastMoveTime: " + this.jewel.lastUpdate 
                + " isFDiag: " + this.jewel.flagged + " isFDown: " + this.jewel.animatingFall 
                + " isSwapping: " + this.jewel.moving + " isSwapped: " + this.jewel.dragging
                + " isSwappingBack: " + this.jewel.removing + " isExploded: " + this.jewel.destroyed
                + " isExploding: " + this.jewel.disappearing                 
                + " New jewel: " + jewel.getClass().toString()
                + " lastMoveTime: " + jewel.lastUpdate    
                + " isFDiag: " + jewel.flagged + " isFDown: " + jewel.animatingFall 
                + " isSwapping: " + jewel.moving + " isSwapped: " + jewel.dragging
                + " isSwappingBack: " + jewel.removing + " isExploded: " + jewel.destroyed
                + " isExploding: " + jewel.disappearing                 
                + " Cur. time: " + SpaceGemsGame.getInstance().levelScreen.getElapsedTime()
                + " jewelOnTheWay: " + (jewelOnTheWay == null ? "null" : jewelOnTheWay.getClass().toString());
            System.out.println(log); 
            SpaceGemsGame.getInstance().logError(log);
        }      
                
        this.jewel = jewel;
    }
    
    //true when no cover, upper block or sticky coating holds this position: a cover that holds no jewel
    //(wall, teleport, converter) or one that does not let its jewel fall (cage) holds it
    public boolean isClear() {     
        // The cover must be both blocking and falling to leave the position clear. For example, a
        // cover whose isBlocking is true but isFalling is false returns false.
        if (cover != null && (! cover.isBlocking() || ! cover.isFalling())) return false;
        if (upperBlock != null) return false;
        if (jewel != null) {
            // Every coating is checked, not only the top one, so a sticky coating lying under
            // others still holds the position.
            for (int i = 0; i < jewel.getCoatingCount(); i++) 
                if (jewel.getCoating(i).isSticky()) return false;
        }
        return true;
    }

    //Whether the map item can be begun a swipe on
    public boolean canSelect(boolean isSwipeFrom) {
        //Directly on jewel
        return ((!isSwipeFrom && isStaticJewel()) 
             //Swiped from a spring
             || (isSwipeFrom && jewel != null && jewel.peekTopCoating() 
                 instanceof com.dravetia.spacegems.hud.Spring)) 
                 && (jewel == null || jewel.firstUnlockedCoating() == null);
    }

    //whether the map item can get a power key on it
    public boolean canUsePowerKey(int power) {
        // Each power matches only a target of its own type at the level in the power name. For
        // example, STONE2 on a StoneTile with multiplier 2 returns true, and with multiplier 1 it
        // falls to the final false. An unknown power or a target of the wrong type also ends at
        // the final false.
        if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.STONE1 
         || power == com.dravetia.spacegems.hud.Thermometer.IconKind.STONE2) {
            if (jewel instanceof com.dravetia.spacegems.actors.StoneTile)
            {
                int curHealth = ((com.dravetia.spacegems.actors.StoneTile)jewel).multiplier;
                return (power == com.dravetia.spacegems.hud.Thermometer.IconKind.STONE1 && curHealth == 1) 
                    || (power == com.dravetia.spacegems.hud.Thermometer.IconKind.STONE2 && curHealth == 2);
            } 
        } else if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.JOKER) {
            return (jewel instanceof com.dravetia.spacegems.actors.JokerTile);
        } else if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.WALL1 
         || power == com.dravetia.spacegems.hud.Thermometer.IconKind.WALL2) {
            // Walls follow the same rule using their hits count: WALL1 needs a wall with 1 hit
            // left, WALL2 one with 2.
            if (cover instanceof com.dravetia.spacegems.obstacle.Wall) {
                int curHealth = ((com.dravetia.spacegems.obstacle.Wall)cover).hits;
                return (power == com.dravetia.spacegems.hud.Thermometer.IconKind.WALL1 && curHealth == 1) 
                  || (power == com.dravetia.spacegems.hud.Thermometer.IconKind.WALL2 && curHealth == 2);
            }
        } else if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE1 
         || power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE2
         || power == com.dravetia.spacegems.hud.Thermometer.IconKind.FIRE
         || power == com.dravetia.spacegems.hud.Thermometer.IconKind.FLASH) {
            // ICE powers compare the ice level. FIRE and FLASH only need their coating somewhere
            // on the jewel, at any depth.
            if (jewel != null) {
                if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE1 
                    || power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE2) {
                    com.dravetia.spacegems.hud.Obstacle iceBase 
                        = jewel.findCoating(com.dravetia.spacegems.hud.Ice.class);
                    // Ice at a level other than the one named falls through to the final false.
                    // For example, ICE1 on level-2 ice returns false.
                    if (iceBase == null) return false;
                    int curHealth = ((com.dravetia.spacegems.hud.Ice) iceBase).getLevel();
                    if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE1 
                        && curHealth == 1)
                        return true;
                    if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.ICE2 
                        && curHealth == 2)
                        return true;
                } else if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.FIRE) {
                    return jewel.findCoating(com.dravetia.spacegems.hud.Fire.class) != null;
                } else if (power == com.dravetia.spacegems.hud.Thermometer.IconKind.FLASH) {
                    return jewel.findCoating(com.dravetia.spacegems.hud.FlashIcon.class) != null;
                }
            }
        }
        
        return false;
    }
   
    public void activate(){
        // A clearable cover takes the selection first, and the jewel is then left untouched even
        // if its top coating is active. The jewel is selected only when its top coating is active
        // and it is not moving, removing, disappearing or destroyed.
        if (cover != null && cover.isClearable()) cover.selected = true;
        else if (this.jewel != null && this.jewel.isTopCoatingActive() &&
                !this.jewel.moving && !this.jewel.removing && !this.jewel.disappearing && !this.jewel.destroyed){
            this.jewel.setSelected(true);
        }
    }
    
    //Whether a jewel on this position can fall
    public boolean canFall() {
        // The order of the checks matters. The jewel's own state is checked first, so a Train
        // cover lets a jewel fall only when the jewel is free. Train is tested before the cover's
        // isFalling and before the obstacle. A position with no jewel, cover or obstacle returns
        // true.
        if (jewel != null && jewel.hasBlockingCoating()) return false;
        if (jewel != null 
                && (jewel.pressed || jewel.disappearing || jewel.destroyed)) 
            return false;
        if (cover instanceof com.dravetia.spacegems.obstacle.Train) return true;
        if (cover != null && !cover.isFalling()) return false;
        if (obstacle != null && !obstacle.isSolid()) return false;
        return true;
    }

    // true if the cover or jewel is an InputHandler, or the jewel's special coating is on top
    public boolean isSpecial() {
        // The special coating is compared with the top coating by reference, so a special coating
        // buried under others does not make the position special.
        return (cover != null && cover instanceof InputHandler) 
            || (jewel != null && jewel instanceof InputHandler)
            || (jewel != null && jewel.findSpecialCoating() != null 
                && jewel.findSpecialCoating() == jewel.peekTopCoating());
    }
    
    // can a new jewel or stone be spawned here
    public boolean canSpawn() {
        // Spawning is allowed in two cases. The first is an idle JewelTile or StoneTile that is
        // not a CloneableStoneTile and is not animating. The second is an empty position that has
        // a cell.
        if (jewelOnTheWay != null) return false;
        // isMovable returns false without a cell, under an unmatchable cover, or over a non-solid
        // obstacle unless a matchable Train covers it.
        if (! isMovable()) return false;
        if (cover != null) return false;
        
        return (jewel != null 
            && (jewel instanceof com.dravetia.spacegems.actors.JewelTile 
                || jewel instanceof com.dravetia.spacegems.actors.StoneTile) 
            && !(jewel instanceof com.dravetia.spacegems.actors.CloneableStoneTile)
            && !jewel.disappearing && !jewel.destroyed
            && !jewel.moving && !jewel.dragging && !jewel.removing)
        || (jewel == null && cover == null && cell != null);
            
    }
    
    /**
     * Builds a weighted sum. Example: a jewel (+10), a Gate at stage 2 (+20), an Ice coating
     * (+100) and priority 5 give 135. A missing cell, or a KeyTile in either jewel slot, returns
     * -1000 at once.
     */
    public int getScore() {
        if (ignored) return 0;
        if (cell == null) return -1000;
        // The exact-class test means a subclass of KeyTile is scored normally rather than getting
        // -1000.
        if (jewel != null && jewel.getClass() == com.dravetia.spacegems.actors.KeyTile.class) 
            return -1000;
        if (jewelOnTheWay != null && jewelOnTheWay.getClass() == com.dravetia.spacegems.actors.KeyTile.class) 
            return -1000;
        int result = 0;
        if (jewel != null) result += 10;
        
        //Adjust for a gate
        if (obstacle instanceof com.dravetia.spacegems.piece.Gate) 
            result += 10 * ((com.dravetia.spacegems.piece.Gate)obstacle).stage;
        
        if (cover instanceof com.dravetia.spacegems.obstacle.Cage || cover instanceof com.dravetia.spacegems.obstacle.Wall) 
            result += 100;
        
        // Stones get a bonus only while tutorialSeen is false: +100 if secondTutorialSeen is also
        // false, otherwise +5.
        if (jewel instanceof com.dravetia.spacegems.actors.StoneTile){
            if (!SpaceGemsGame.getInstance().ads.settings.tutorialSeen){
                if (!SpaceGemsGame.getInstance().ads.settings.secondTutorialSeen) result += 100;
                    else result += 5;
            }
        }
        if (jewel != null 
                && jewel.getCoatingCount() > 0) {
            // Chain and Ice add independently, so a jewel with both gets +200.
            if (jewel.findCoating(com.dravetia.spacegems.hud.Chain.class) != null) result += 100;
            if (jewel.findCoating(com.dravetia.spacegems.hud.Ice.class) != null) result += 100;
            if (jewel.findCoating(com.dravetia.spacegems.hud.Thermometer.class) != null) {
                // A Thermometer coating without an effect adds 100, and one with an effect
                // subtracts 1.
                if (!((com.dravetia.spacegems.hud.Thermometer)jewel.findCoating(com.dravetia.spacegems.hud.Thermometer.class)).hasEffect())
                    result += 100;
                else result -= 1;
            }
        }
        //Adjust for priority
        result += priority;
        
        
        return result;
    }

    /**
     * Example: a non-solid obstacle under a matchable Train cover returns true. Any other cover
     * over a non-solid obstacle, or no cover at all, returns false.
     */
    public boolean isMovable() {
        if (cell == null) return false;
        if (cover != null && !cover.isMatchable()) return false;
        if (obstacle != null && !obstacle.isSolid()) {
            if (cover != null 
                && cover.getClass() == com.dravetia.spacegems.obstacle.Train.class 
                && cover.isMatchable()) {
                return true;
            }
            return false;
        }
        return true;
    }
    
}
