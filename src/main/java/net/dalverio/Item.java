package net.dalverio;

/**
 * One picture of the gallery: its drawable id and its name, which is also the name of its clip.
 */
public class Item
{
    private final int id;
    private final String name;

    public Item(int id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public int getId()
    {
        return id;
    }

    public String getName()
    {
        return name;
    }
}
