package belsara.bvb.fancyfontskeyboard;

/** Click listener of the style strip's items. */
public interface BELSARA_OnMyCommonItem {
    void OnMyClick1(int pos, Object ob);

    void OnMyClick2(int pos, Object ob);
}
