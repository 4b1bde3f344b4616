/*
 * A plain value object for a trophy character: a numeric id, a display name, the egg container it
 * comes in and an animation id. With the empty constructor, containerType stays null and the
 * numbers stay 0. Callers must check for null before reading containerType.getValue().
 */
package com.ralsavo.android.eggformula.entities;

public class TrophyCharacter {

    /**
     * This id is a long, while Achievement uses int ids.
     */
    private long id = 0;
    private String humanName = "";
    private TrophyCharacterContainerType containerType;
    private int resourceAnimationId = 0;

    public TrophyCharacter(){ }

    public TrophyCharacter(long id,
                           String humanName,
                           TrophyCharacterContainerType containerType,
                           int resourceAnimationId)
    {
        setId(id);
        setHumanName(humanName);
        setContainerType(containerType);
        setResourceAnimationId(resourceAnimationId);
    }

    public void setId(long id) { this.id = id; }
    public long getId() { return id; }

    public void setHumanName(String humanName) { this.humanName = humanName; }
    public String getHumanName() { return humanName; }

    public void setContainerType(TrophyCharacterContainerType containerType) { this.containerType = containerType; }
    public TrophyCharacterContainerType getContainerType() { return containerType; }

    public void setResourceAnimationId(int resourceAnimationId) { this.resourceAnimationId = resourceAnimationId; }
    public int getResourceAnimationId() { return resourceAnimationId; }
}
