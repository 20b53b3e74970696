/*
 * Holds the game's Vietnamese text in static string arrays: control help, credits, conversations,
 * item, quest, skill and formation descriptions, a closing story passage, choice prompts, tips and
 * hints, plus a fixed list of music track names. Most tables sit in static fields that stay null
 * until initTexts fills them, so reading one before that call yields null. Tips and hints are not
 * stored; buildTips and getHint build a new array on every call. Item text is built by
 * buildItemTexts and cached by initTexts. Entries are reached only by array position, often as a
 * name at an even index followed by its description, so inserting or removing a string shifts
 * every later index.
 */
package main;

/**
 * Declared final with only static members, so every table exists once per loaded class and all
 * code in package main shares the same arrays. The package-visible fields can be reassigned or
 * edited in place from anywhere in the package, and such a change is seen by every later reader.
 */
public final class GameText {

    /**
     * Thirteen entries: a heading at index 0, then twelve lines, each naming a keypad key (the
     * digits 0 to 9, * and #) with the action it performs, meant to be shown in order.
     */
    static String[] controlsHelp;

    /**
     * Thirteen credit lines shown in sequence: a title, a version line, then section headings each
     * followed by their values. The first heading is followed by two value lines, so the entries
     * cannot be read as strict heading/value pairs.
     */
    static String[] aboutText;

    /**
     * Outer index picks a conversation and inner index picks one spoken line. Each line starts
     * with a speaker label ahead of a colon.
     */
    static String[][] dialogues;

    /**
     * Filled from buildItemTexts with 39 items in 78 strings. Item k has its name at index 2k and
     * its description at 2k+1, so the item count is always half the array length.
     */
    static String[] itemTexts;

    /**
     * Holds a single element with no newline characters, so the whole passage is one entry and any
     * breaking into display lines is not done here.
     */
    static String[] storyText;

    /**
     * Thirty-two strings. Indices 0 to 9 are standalone lines. From index 10 on, strings come in
     * twos (an option and its alternative, or one of two replies), so every pair starts at an even
     * index.
     */
    static String[] yangChoices;

    /**
     * Twenty-six quests in 52 strings: a title at index 2k and a description at 2k+1. Titles
     * repeat, so a title cannot serve as a unique key.
     */
    private static String[] questTexts;

    private static String[] skillTexts;

    /**
     * Three formations in six strings, each a name followed by a description. The percentage
     * effects live only inside the description text.
     */
    private static String[] formationTexts;

    /**
     * Fixed 7-entry list of the music tracks, each played from /<name>.mid by the sound player.
     */
    final static String[] trackNames = new String[]{
            "CG", "city", "world1", "world2", "battle", "win", "fail"
    };

    /**
     * Fills each text table only if it is still null, so repeat calls keep the existing arrays and
     * cost nothing. A table set to null beforehand is rebuilt here on the next call. Until the
     * first call, every field except trackNames is null.
     */
    static void initTexts() {
        // No block reads another table, so the order of the blocks below carries no dependency.
        // Each block touches only its own field.
        if (controlsHelp == null) {

            controlsHelp = new String[]{
                    "Hướng dẫn:",
                    "Hướng/phi\u0301m 2: nhảy.",
                    "Trươ\u0323t rua/phi\u0301m 8: đa\u0301nh le\u0301n.",
                    "Hươ\u0301ng/phím 4: sang trái.",
                    "Hướng/phím 6: bên phải.",
                    "Phím/số 5: tấn công.",
                    "Phi\u0301m 0: kỹ năng sử dụng.",
                    "Phi\u0301m 9: thay đổi vũ khí.",
                    "Phi\u0301m 1: nhảy sang trái.",
                    "Phi\u0301m 3: nhảy sang pha\u0309i.",
                    "Phi\u0301m 7: ne\u0301 tra\u0301nh",
                    "Phi\u0301m * : khôi phục máu.",
                    "Phi\u0301m # : phục hồi nội lực."
            };
        }
        // Credits use the same mixed precomposed and combining-mark encoding as the help text. The
        // "Email " heading keeps a trailing space, so an exact match against it has to include
        // that space.
        if (aboutText == null) {

            // Entry order is the display order. Index 0 is the title and index 1 the version line,
            // and the remaining entries follow their headings directly.
            aboutText = new String[]{
                    "Thiếu Lâm II - vh cư\u0323c pro by Khoa",
                    "Version 1.0.0",
                    "Nội dung",
                    "Example Studio",
                    "(Example) Co, Ltd",
                    "Điê\u0300u ha\u0300nh",
                    "Khoa",
                    "Liên hệ Dịch vụ",
                    "Zhou Ping",
                    "Dịch vụ điện thoại",
                    "0900000000",
                    "Email ",
                    "support@studio.example"
            };
        }

        // The table holds 61 conversations, valid outer indices 0 to 60. Index 42 is the longest,
        // at 28 lines, and many conversations have a single line. A few lines use the full-width
        // colon U+FF1A instead of ':', as at index 22 and in the "。。。。。" replies at 38 and 42, so
        // splitting at ASCII ':' alone would not separate their speaker. Within index 42 the label
        // Giác ngộ appears both precomposed and with combining marks, so grouping lines by exact
        // label text would split it in two.
        if (dialogues == null) {

            // Jagged table: each inner array is one conversation, and its lines run from 1 to 28
            // entries. Callers have to read each inner length and cannot assume a fixed size. The
            // outer position is the conversation's identity, so reordering it changes which talk
            // plays where.
            dialogues = new String[][]{

                    {
                            "Hou Jie: Trang phu\u0323c na\u0300y? Nó phải được đặt trên một chuyên gia với tôi. ",
                            "Hou Jie: tội lỗi nhưng tôi không biết, không đưa tôi Thiếu Lâm.",
                            "Hou Jie: Dù sao, tôi không thể chết, vợ tôi và trẻ em vẫn còn mất tích."
                    },
                    {
                            "Một tu sĩ: Hãy nhìn xem, nó không phải là Mody Hou.",
                            "Monk B: làm thế nào ông ăn mặc như thế?",
                            "Monk A: Tôi nghe nói anh ta thành viên gia đình qua đêm chết.",
                            "Monk B: tốt, ông là tìm kiếm chúng ta đê\u0309 trả thù. Gian hàng anh ta, tôi đã gửi cho Brother"
                    },
                    {
                            "Hou Jie: Các chủ nhân của rắc rối với núi công bố trụ trì của ông, nói Hou Jie người tội lỗi để đến thăm.",
                            "Monk A: Đi đi, chúng ta không chào đón mi.",
                            "Hou Jie: Master, tôi đến để làm hại không có trong này, cũng lao động NCC.",
                            "Một tu sĩ: Tu viện trưởng đã hứa với bạn trong vòng mười ngày lương của họ, tại sao bạn phải đến vùng đất này làm phiền Phật giáo.",
                            "Hou Jie: ai....",
                            "Monk A: Shut up và đa\u0301nh tôi Yigun."
                    },
                    {
                            "Hou Jie: Master Stop, tôi không muốn làm tổn thương bạn.",
                            "Monk A: dám cư\u0323 la\u0323i a\u0300, để xem ta đây."
                    },
                    {
                            "Hou Jie: không có cách nào, có vẻ như chỉ đòi buộc theo cách của họ lên núi."
                    },
                    {
                            "Monk A: Damn, tôi gây khó khăn cho bạn.",
                            "Hou Jie: Đừng làm cho tôi làm chủ."
                    },
                    {
                            "Monk A: Chúng tôi sẽ không cho phép bạn nhìn thấy của sư trụ trì. "
                    },
                    {
                            "Hou Jie: Có, khá Cao của người đàn ông, hận thù, đã được tìm thấy ở đây chưa? "
                    },
                    {
                            "Tay Man Cao A: Hãy nhìn xem, trong đó co\u0301 ứng cử viên .",
                            "Tay Man Cao B: Anh em nhanh lên, Tướng Cao cho biết, giá trị của 1000 trên đầu đại dương Ai là ai giết ông ta.."
                    },
                    {
                            "Hou Jie: Nào, đến chết nó. "
                    },
                    {
                            "Hou Jie: tốt rủi ro, không nên ở lại lâu dài ở đây, lên trên Thiếu Lâm."

                    },
                    {
                            "Cáp Hình: Ah ha! Hou nói chung, cũng biết tôi?"

                    },
                    {
                            "Hou Jie: cáp bản đồ thả, Vâng, Cao Man của con chó, tôi không biết bạn."

                    },
                    {
                            "Bản đồ: Haha, Hou nói chung tốt bộ nhớ, Cao Nguyên soái khen thưởng để giết bạn, giết bạn miễn là tôi khuyến khích chính thức có thể thành Jazz."

                    },
                    {
                            "Hou Jie: Vâng, tôi Houmou Cao của người đàn ông khá đơn giản là không thờ ơ, và một mình, bạn sẽ giết tôi?"

                    },
                    {
                            "Cáp Hình: kiêu ngạo của các tín hữu, chờ cho tôi để có cuộc sống thảm hại của mình."

                    },
                    {
                            "Hou Jie: Quay trở lại Cao Man với một tin nhắn, nói Hou Jie, một ngày tôi muốn anh ta bị chặt đầu, để trả thù gia đình tôi."

                    },
                    {
                            "Cáp Hình: Damn, tôi không cho phép bạn, chúng ta sẽ thấy."

                    },
                    {
                            "Hou Jie: Có vẻ như khá Cao đã biết nơi ở của tôi. "

                    },
                    {
                            "Hou Jie: cuối cùng cũng đến."

                    },
                    {
                            "Các nhà sư Thiếu Lâm: nhanh dừng lại anh ta."

                    },
                    {
                            "Hou Jie: Tôi phải hỏi anh ta đưa tôi để xem vị sư trụ trì. "

                    },
                    {
                            "Net nl：Stop. Tôi sẽ không cho phép bạn nhìn thấy của sư trụ trì."

                    },
                    {
                            "Hou Jie: Master, tôi đã sai trước, và bây giờ tôi đã chia, tách khỏi gia đình của họ.",
                            "Hou Jie: Sau đó, bởi Daguisi một chuyên gia xúc động, và cũng yêu cầu các chủ dự phòng, tôi đã gặp các vị sư trụ trì, sau đó cho tôi biết những gì xảy ra."

                    },
                    {
                            "Net nl: Shut up, bạn hàng, tôi đã không nói đền thờ, mà còn để đồng bào của tôi bị thương. "

                    },
                    {
                            "Hou Jie: Tôi bị buộc phải ah."

                    },
                    {
                            "Net nl: Vâng, bạn không tàn bạo, thậm chí để xem vị sư trụ trì, sư trụ trì sẽ không nơi trú ẩn bạn."

                    },
                    {
                            "Hou Jie: Hou Jie biết rằng tội lỗi, nhưng tôi bây giờ bị mất vợ và các con, còn sống hay đã chết Tôi không biết, tôi không thể chết.",
                            "Hou Jie: chờ đợi cho tôi để tìm vợ và con của mình, tôi sẽ trở lại như Thiếu Lâm, thú nhận tội lỗi của mình"

                    },
                    {
                            "Net nl: vô nghĩa. Lần trước tôi đã mất cho bạn bởi vì bạn có nhiều, tôi không thể làm tổn thương các Thiếu Lâm. "

                    },
                    {
                            "Hou Jie: xúc phạm chủ."

                    },
                    {
                            "Trụ trì: năng lượng mạng, Hugh là bất hợp lý."

                    },
                    {
                            "Net nl: A Di Đà, trụ trì thấy."

                    },
                    {
                            "Hou Jie: trụ trì chủ. "

                    },
                    {
                            "Trụ trì: Tổng Hou, người học việc cũng xin lỗi rô\u0300i."

                    },
                    {
                            "Hou Jie: Master Tổng trong những tên không gọi kế tiếp. "

                    },
                    {
                            "Trụ trì: ah, bạn có điều tôi đã nghe nói là trường hợp này, hãy đến với tôi."

                    },
                    {
                            "Net nl: Master, làm thế nào là dòng này, bạn quên làm thế nào anh đã về trước khi chúng tôi bắt đầu?"

                    },
                    {
                            "Trụ trì: A Di Đà, các mạng có thể được, ah, làm bảy chiến thắng để cứu một cuộc đời Đức Phật, các nhà sư đến lòng thương xót, làm thế nào bạn có thể rất hẹp hòi.",
                            "Trụ trì: Hou nói chung, đi với tôi."

                    },
                    {
                            "Hou Jie: người tội lỗi Hou Jie, nhìn thấy trụ trì.",
                            "Trụ trì: Tổng! Không cần Hou Li gọi là Oliver là vô hạn hối cải Taichetaiwu Tổng Bây giờ chúng ta có, không đề cập đến một cái gì đó trước.",
                            "Hou Jie: Thầy trụ trì, hãy đưa tôi làm đệ tử, và tôi sẽ thích ăn và ngủ, tôi hết lòng cải sang đạo Phật, hy vọng trụ trì thực hiện.",
                            "Trụ trì: General, bạn thực sự đã vỡ mộng?",
                            "Hou Jie: Có.",
                            "Trụ trì: Bạn có chắc chư\u0301?",
                            "Hou Jie：。。。。。",
                            "Trụ trì: Bạn a\u0300, vị sư già đoán bạn đang suy nghĩ là làm thế nào để trả thù nó. ",
                            "Hou Jie：。。。。。",
                            "Trụ trì: \u0110ại, vị sư già vẫn không thể đưa bạn là Kitô hữu, nhưng họ không thể nhìn thấy bạn chết và chết trong tay của nhân vật phản diện.",
                            "Hou Jie: Master.",
                            "Trụ trì: Vâng, trước tiên bạn ở lại trong Đền Thờ Thiếu Lâm như là một ngươ\u0300i siêng năng, va\u0300 làm theo ca\u0301ch cu\u0309a bạn.",
                            "Hou Jie: Cảm ơn bạn, cảm ơn bạn nơi trú ẩn chủ.",
                            "Trụ trì: Oh, bạn mặc dù ngôi đền, nhưng bạn muốn chưa được thực hiện, không phải sẽ cung cấp cho bạn tên Phật giáo. Để đặt với địa chỉ tên của bạn như thế nào?",
                            "Hou Jie: Có, rất tốt!",
                            "Trụ trì: Vâng, với tôi rằng một số Bộ đang ở trong các vấn đề ngôi đền, bạn đã biết, có bạn nư\u0303a."

                    },
                    {
                            "YSAR: A Di Đà. Nhà tài trợ, doanh nghiệp của bạnlên và xuống trụ trì ngôi chùa đã được thông báo. Pinseng giải phóng mặt bằng, ít kiến thức về y học, một bác sĩ có trách nhiệm điều trị đền. Những gì diễn ra trong tương lai không khó chịu với Pinseng ở đây trên nó. Ngoài ra, tôi ở đây bán nhiều loại thuốc và trang thiết bị ban đầu, những gì tôi cần phải đến tốt mặc dù.",
                            "YSAR: Vâng, cuối cùng phá vỡ đường biển net-người đàn ông bằng gỗ đã bị thương, và anh ấy yêu cầu tôi mua Thuốc mỡ tôi đã mua, nhưng cũng có những rắc rối để giúp tôi vượt qua, Cảm ơn bạn rất nhiều.",
                            "Hou Jie: Thạc sĩ lo lắng, tôi sẽ nhận được hơn."

                    },
                    {
                            "Hou Jie: Gặp gỡ Masters.",
                            "Net biển: A Di Đà. ",
                            "Hou Jie: Master, đây là Thiền sư yêu cầu tôi cung cấp cho bạn giải phóng mặt bằng Thuốc mỡ được gửi đi.",
                            "Net biển: Oh? Chuyê\u0323n gi\u0300...",
                            "Hou Jie: Thạc sĩ lịch sự. ",
                            "Net biển: Ha ha. Trướckhi tôi đã là một nhà sư người thợ rèn trong thực hành phí đền cho các môn đệ cần thiết để xây dựngvũ khí. đệ tử chùa được gọi với tôi như là một nhà sư người thợ rèn. Nếu các vũ khí của nhà tài trợ tấtnhiên tôi cần phải cải thiện sức mạnh của họ cho bạn, sau đó đến với tôi không saomặc dù. Để cảm ơn các nhà tài trợ cho Thuốc mỡ tôi đã qua, tôi là miễn phí cho các nhà tài trợ để tăng cường sức mạnhcủa vũ khí. Mặc dù cácquầy bar mở."
                    },
                    {
                            "Net biển: Vâng, tôi đã tăng lên cánh tay của nhà tài trợ, một lần nhiều mức độ mạnh hơn so với sự gia tăng ban đầu.",
                            "Hou Jie: Cám ơn thầy.",
                            "Net biển: Ko qua\u0301 trê\u0303. Nhưng đây cũng là vấn đề các nhà tài trợ để giúp tôi nắm vững các thanh kiếm sắt đến giác ngộ, nơi ông đang cần một thanh kiếm sắt, không phải là lần cuối cùng tôi bị thương, bây giờ chỉ cần xin vui lòng giúp tôi một nhà tài trợ ủng hộ.",
                            "Hou Jie: chủ quá xa, không phải là chủ Youbiannawei?",
                            "Net biển: Có, đó là anh.",
                            "Hou Jie: Tôi chỉ cần đi để gọi và xem những người chủ điều này với tôi.",
                            "Net biển: nó đã lao ra ngoài."

                    },
                    {
                            "Khai sáng: các nhà tài trợ lại unscarred ah?",
                            "Hou Jie: Master, bạn có biết tôi không?",
                            "Gia\u0301c ngô\u0323: Oh! Ba\u0323n nên nhơ\u0301 đo\u0301...",
                            "Hou Jie: ah? ",
                            "Giác ngộ: Im! đừng để người khác nghe.",
                            "Hou Jie: Thạc sĩ giúp tôi, hãy đưa tôi như là một đệ tử của nó.",
                            "Khai sáng: Nó có thể không, tôi chỉ Houchu bên trong ngôi đền này, dành riêng cho các đệ tử Thiền sư người nấu bằng cấp gì làm người học nghề được ah nói chung..",
                            "Hou Jie: Masters nhưng thế giới bên ngoài chuyên môn. ",
                            "Giác ngộ: hey... khi quả báo.",
                            "Hou Jie: Thâ\u0300y!! Cao Man, xảo quyệt, trả thù, tàn nhẫn là cho những người tôi thuốc trừ sâu ah.",
                            "Giác ngộ：。。。。。。",
                            "Giác ngộ: Vâng, mặc dù tôi không thể chấp nhận bạn làm đệ tử, nhưng tôi có thể cung cấp cho bạn một ngón tay Minh Road.",
                            "Hou Jie: Đây...Ye Hào, Master, xin vui lòng nói.",
                            "Giác ngộ: sức mạnh, bạn có thể không hoàn toàn vượt qua Cao và người đàn ông của mình, bạn cũng cần phải thực hành, nâng cao kỹ năng của họ.",
                            "Giác ngộ: Tôi có thể cho bạn thực hành trong cộng đồng ơ\u0309 người đàn ông đó là gỗ của Lane.",
                            "Hou Jie: gỗ Đàn ông Lane?",
                            "Khai sáng: Có! cổ đại đệ tử Thiếu Lâm, chuyên về võ thuật cấp một, anh sẽ phá vỡ để làn đường của những người đàn ông bằng gỗ bằng gỗ dummy mảng để cải thiện kỹ năng của họ.",
                            "Giác ngộ: Người ta nói rằng những người đi ra từ gỗ đàn ông đệ tử Lane, là bước đột phá lớn, không ai có thể là kẻ thù.",
                            "Giác ngộ: Tuy nhiên, nhiều cơ quan bên trong Lane đàn ông bằng gỗ, và người đàn ông nắm tay của gỗ không phải là một trò đùa đệ tử của tất cả các lứa tuổi vào nhiều hơn ngoài ah ít Trong ngắn hạn, người đàn ông bằng gỗ, Lane là không dễ dàng để vượt qua...",
                            "Hou Jie: Tôi đã nhận được những mối thù máu, thậm chí ngày nay, không làm ăn gỗ Đàn ông Lane, nó không thể thoát ra một ngày chết, bây giờ tôi đã phải bỏ qua cuộc sống và cái chết. ",
                            "Khai sáng: Tốt! Nhưng Lane cũng đã phá vỡ sự đồng ý của người đàn ông trụ trì bằng gỗ, trước tiên bạn nên tham khảo ý kiến các vị sư trụ trì để làm.",
                            "Hou Jie: Cảm ơn bạn, bậc thầy của chỉ, tôi nhớ.",
                            "Hou Jie: trên tổng thể, bậc thầy của biển mà là một lưới kéo tôi mang đến cho bạn những thanh kiếm sắt.",
                            "Giác ngộ: Ha ha ha, tốt tốt, tôi lo lắng về nó được nêu ra. ",
                            "Hou Jie: số tiền。。。",
                            "Giác ngộ: Các nhà tài trợ không thể ngạc nhiên Mặc dù tôi là một đầu bếp Thiếu Lâm, oh tôi co\u0301 tài năng tuyệt vời..",
                            "Khai sáng:. Tôi đang ở đây cho các nhà tài trợ trong tổng hợp các loại vũ khí tiên tiến và trang thiết bị, vật liệu tổng hợp cần thiết tôi cũng có thể được mua ở đây Nếu bạn có một vũ khí cao hơn, vào những người đàn ông bằng gỗ, Lane, v..v., để giúp tiêu diệt Cao trơ\u0309 nên dê\u0303 da\u0300ng cho bạn.",
                            "Khai sáng: đến, đây là cảm ơn bạn cho tôi tín nhiê\u0323m đối với thanh kiếm sắt."

                    },
                    {
                            "Hou Jie: Cám ơn thầy.",
                            "Giác ngộ: không có lễ nhiều hơn, đi đến ngõ của người đàn ông bằng gỗ, sau đó đi đến trụ trì."

                    },
                    {
                            "Hou Jie: nhìn thấy các vị sư trụ trì.",
                            "Trụ trì: la\u0300m thê\u0301 na\u0300o? va\u0300 như thế nào mà người quản lý đã được tất cả chào đón?",
                            "Hou Jie: ah. ",
                            "Hou Jie: trụ trì, một đệ tử của một Xiangqiu điều.",
                            "Trụ trì: Oh, bạn nói!",
                            "Hou Jie: đệ tử để phá vỡ Lane của người đàn ông bằng gỗ.",
                            "Trụ trì: Chuang Muren Lane? điều này là không vui vẻ.",
                            "Hou Jie: đệ tử tin rằng họ có thể phá vỡ Lane một người đàn ông của gỗ.",
                            "Trụ trì: Không, tôi không đồng ý Muren Lane nhà tài trợ không đề cập đến những vấn đề tôi muốn chia mỗi người đệ tử Thiếu Lâm gỗ Lane Có thể là đệ tử của tất cả các lứa tuổi vào nhiều hơn ngoài vị sư này sau tội lỗi.....",
                            "Hou Jie: Vì vậy, tốt, sau đó hãy đóng Houmou trụ trì làm đệ tử. ",
                            "Trụ trì: Không! bạn không phải là của nhà sư , làm thế nào bạn chỉ muốn trả thù, vì vậy tôi không thể chấp nhận bạn.",
                            "Hou Jie: Sau đó xin vui lòng cho tôi vào trong Nam gỗ Lane trụ trì nó. ",
                            "Trụ trì: A Di Đà Sin! tội ah. tốt. bạn có thể đi.",
                            "Hou Jie: Cảm ơn trụ trì.",
                            "Trụ trì: hey。。。。"

                    },
                    {
                            "Hou Jie: Đây là Đàn ông gỗ Lane được. Lần này đường là rất nguy hiểm, tôi phải cẩn thận tất cả mọi thứ được ah."

                    },
                    {
                            "Hou Jie: Trụ trì tôi trở lại.",
                            "Trụ trì: Bạn, bạn thực sự phá vỡ đươ\u0323c những người đàn ông của gỗ?",
                            "Hou Jie: Có.",
                            "Trụ trì: OK, OK, thực sự dũng cảm, bạn đi trong ngày này, Cao Man đã gửi cho người đàn ông của mình ra cuộc tấn công Thiếu Lâm dự kiến đến sớm.",
                            "Hou Jie: trụ trì Moji, nếu họ dám tới, tôi sẽ không phụ họ."

                    },
                    {
                            "Cao Man nam giới: các Shaolin Temple cũ Tulv người nhanh chóng đầu hàng Hou Jie, hoặc tôi bị đốt cháy trong một Thiếu Lâm Tự.",
                            "Trụ trì: hey, nó thực sự đã bị giết chết ở đây.",
                            "Hou Jie: trụ trì đảm bảo, Thiếu Lâm Tự là ngôi nhà của tôi bây giờ, tôi hoàn toàn sẽ bảo vệ Thiếu Lâm Tự.",
                            "Trụ trì: Oh, bạn đã vượt quá gỗ Đàn ông Lane, xuống núi nếu bạn muốn trả thù, sau đó đi.",
                            "Hou Jie: hê\u0301....wên mâ\u0301t",
                            "Trụ trì: Vâng, bạn đi đi va\u0300 ha\u0303y cẩn thận.",
                            "Hou Jie: các môn đệ ra đi."

                    },
                    {
                            "Cáp Hình: Ha ha ha ha, Hou chung, chúng tôi gặp lại.",
                            "Hou Jie: giảm bên đường này, dám, tôi nghĩ rằng bạn đang mất kiên nhẫn để sống.",
                            "Cáp Hình: Vâng, xúc phạm cuối cùng của bạn tôi, cho tôi đi dọc theo những lời của Tướng Cao, từng chữ, nhưng tôi đã không quên Kể từ đó tôi đã làm việc chăm chỉ đằng sau cánh cửa đóng kín thời gian này tôi sẽ giết bạn...",
                            "Hou Jie: BS, lần này tôi chắc chắn sẽ có cuộc sống thảm hại của mình.",
                            "Hou Jie: động vật, hài lòng cuộc sống!!!"

                    },
                    {
                            "Hou Jie: Hmm! ",
                            "Kế hoạch: làm thế nào nó có thể là một vài ngày, làm thế nào để co\u0301 rất nhiều?",
                            "Hou Jie: để suy nghĩ về nó dưới đây.",
                            "Cáp Hình: Ha ha ha, ngay cả bây giờ, cũng không để đối thủ Tướng Cao.",
                            "Hou Jie: ai là người thắng vẫn còn chưa biết, tôi sẽ giết ông để trả thù. "

                    },
                    {
                            "Hou Jie: cuối cùng cũng đến thời điểm quyết định.",
                            "Hou Jie: Cao Man, tôi không cho phép bạn."

                    },
                    {
                            "Hou Jie: Cao Man. ",
                            "Cao Man: Yo Marshal, đa\u0303 chờ đợi một thời gian.",
                            "Hou Jie: Cao Man, bạn Fuya của tôi, giết gia đình tôi, tôi sẽ không để bạn la\u0300m ha\u0323i ho\u0323.",
                            "Cao Man: Vâng, nếu chúng ta không thể nói hoàn toàn, Hou Marshal, bạn sẽ thấy đó là ai."

                    },
                    {
                            "Yan Xi: Marshal cứu tôi."
                    },
                    {
                            "Hou Jie: Xier. "
                    },
                    {
                            "Yan Xi: Marshal, trong ngày đã không giết tôi khá Cao, và muốn cho chính mình, tôi thà chết còn hơn là không. ",
                            "Yan Xi: Nguyên soái không kiểm soát tôi, nhanh chóng tiêu diệt các động vật."

                    },
                    {
                            "Hou Jie: Không, không, Cao Man, bạn thực sự có ý nghĩa.",
                            "Cao Man: Vâng, Hou Jie, bạn nghe tôi, và hôm nay tôi muốn đứng dậy và giết bạn.",
                            "Cao Man: Tôi muốn chứng minh tôi là tốt hơn so với bạn, tôi muốn chứng minh rằng tôi là quân đội duy nhất để làm điều đó với Marshal.",
                            "Hou Jie: Trong mắt tôi, bạn không xứng đáng với những từ đứng lên. ",
                            "Cao Man: đặt con ngựa của bạn để đi, tôi sẽ giết bạn."

                    },
                    {
                            "Cao Man: Damn.",
                            "Hou Jie: con thú bằng cách đi chết.",
                            "Cao Man: Ha ha ha ha, bạn giết tôi, tôi sẽ giết bạn va\u0300 gia đình cu\u0309a ba\u0323n để phá vỡ chư\u0301 no\u0301i gi\u0300 .",
                            "Hou Jie: Shut up, không giết bạn làm mờ tâm trí tôi."

                    },
                    {
                            "Cao Man: Hà, Hou Jie, tôi muốn bạn thay vì chết còn hơn sống."

                    },
                    {
                            "Cao Man: Ha ha ha ... ha ... ha ..! ",
                            "Hou Jie: (la lớn) Yan Xi. "
                    },
                    {
                            "Hou Jie: Không! !!!"

                    },
                    {
                            "Hou Jie: Yan Xi, Yan Xi, bạn sẽ được okay.",
                            "Yan Xi: lớn..lớn..lớn, đẹp trai, tôi...tôi co\u0301 ",
                            "Hou Jie: Tuyệt vời, tuyệt vời, tôi sẽ đưa bạn vào Thiếu Lâm, đầu bếp sẽ có thể chữa bệnh bạn.",
                            "Yan Xi: ah!"
                    }
            };
        }
        // Builds the item table through buildItemTexts instead of an inline literal. The cached
        // array and any array a later direct buildItemTexts call returns are therefore distinct
        // objects, and an edit to one does not reach the other.
        if (itemTexts == null) {
            // Only the array built here is kept. A later direct buildItemTexts call allocates all
            // 78 strings' array again and leaves itemTexts unchanged.
            itemTexts = buildItemTexts();
        }
        // The passage is stored as one string inside a one-element array rather than as a bare
        // String, so it is read by index like the other tables.
        if (storyText == null) {
            // Reading storyText[0] gives the whole passage. Any index above 0 throws
            // ArrayIndexOutOfBoundsException, because the array holds a single element.
            storyText = new String[]{"Hou Jie đền sẽ mang lại cho người vợ của mình, sau khi người lớn tuổi sống sót sau cứu hộ, tuy nhiên, không thể sống cùng với Hou Jie, sau này, Hou Jie đã bị vỡ mộng, đã nhập một tu viện và trở thành một nhà sư. Phật giáotên cạnh tôi. Kể từ đó,Yan Xi định cư tại các Yamashita Thiếu Lâm,chết một mình. Hou Jie, hãy ở yên tĩnh. Là khi các quả báo như vậy gọi là, mặc dù khá chết Cao, nhưng lực lượng lãnh chúa một toàn bộ leaderless và phải được giải thể. Những điều đã đạt đến chỉ huy của trụ sở chính. "};

        }
        // The choice strings are also read purely by index, so the pairing rule below depends on
        // the exact count of standalone lines before it.
        if (yangChoices == null) {
            // Pairs sit at indices 10/11, 12/13 and 14/15, each two opposite answers, then reply
            // pairs at 16/17, 20/21 and 22/23 that repeat the same two strings. Index 18/19 is a
            // help or not-help option, 24/25 and 26/27 are identical reply pairs, 28 and 29 are
            // single lines that still fill one pair, and 30/31 accept or abandon a quest. Adding a
            // string before index 10 would move every pair onto odd indices.
            yangChoices = new String[]{
                    "Yang: Do trẻ em, bạn đang làm gì ơ\u0309 đây? đợi tôi ở trong đó?",
                    "Yang: Do trẻ em, không thể ngớ ngẩn đứng, và để lại một cách nhanh chóng.",
                    "Yang: Ngừng, Không chạm vào trẻ em.",
                    "Yang: Ngừng, không liên lạc Xueying.",
                    "Yang：trẻ em làm, bạn cung cấp cho các cô bé đang nắm giữ một bánh để ăn.",
                    "Yang: Xueying, bạn có cô bé của bạn đã cho bánh để ăn.",
                    "Yang: Do trẻ em, bạn đi đầu tiên, tôi Xueying phía sau bên trái.",
                    "Yang: Xueying, bạn đi đầu tiên, tôi và Mo còn lại để trẻ em phía sau.",
                    "Yang: Do trẻ em, không có thời gian, hãy ra khỏi đây.",
                    "Yang: Xueying, bạn sẽ được okay.",
                    "Để.","Không cho.",
                    "Để.","Không cho.",
                    "Để.","Không cho.",
                    "Yang: Được rồi.","Yang: nên tôi đã hành động trở lại sau đó.",
                    "Trợ giúp", "Không giúp",
                    "Yang: Được rồi.","Yang: nên tôi đã hành động trở lại sau đó.",
                    "Yang: Được rồi.","Yang: nên tôi đã hành động trở lại sau đó.",
                    "Yang: Vâng, cho tôi.","Yang: Bạn vẫn đang tìm kiếm những người khác bây giờ.",
                    "Yang: Vâng, cho tôi.","Yang: Bạn vẫn đang tìm kiếm những người khác bây giờ.",
                    "Yang: một sự phẫn nộ, điều này bận rộn tôi đã giúp thiết lập.",
                    "Yang: sức mạnh của tôi để giúp bạn.",
                    "Được chấp nhập n.vụ này","Bỏ nhiệm vụ"
            };
        }
        // Quest k's title is at 2k and its description at 2k+1. For example, k = 2 gives "Khảo
        // sát" at 4 with its description at 5, and the same title appears again at 22.
        if (questTexts == null) {

            // The title "Giúp việc " occurs at indices 40 and 48, both with a trailing space. A
            // lookup by title text would find only the first and would fail if the space were
            // trimmed. The last quest's title is at 50 and its description at 51.
            questTexts = new String[]{
                    "Chuông",
                    "Trở lại Thiếu Lâm Tự.",
                    "Chơi Nga Mi",
                    "Gặp gỡ tại núi Nga Mi Shi Tai.",
                    "Khảo sát",
                    "Thực hiện theo sự chỉ đạo của giáo phái Ngũ núi linh thiêng.",
                    "Điều tra",
                    "Giảng dạy những điều có hại.",
                    "Nga Mi giúp",
                    "Chuyển đến Mt.",
                    "Giải quyết tranh chấp",
                    "Để 5 Thánh núi, và giải quyết tranh chấp.",
                    "Bề mặt lô",
                    "Quay lại núi, để tìm hiểu thông tin Wudu động vật Shitai.",
                    "Tìm World of Warcraft",
                    "Để việc giảng dạy 5 điê\u0300u, tìm kiếm đầu 5 động vật.",
                    "Xia lô",
                    "Hoa với Tây Hạ, Song Giang đi điều tra âm mưu.",
                    "Middleton",
                    "Hãy suy nghĩ cách vào cung điện.",
                    "Yêucầu t.in",
                    "Bao Zipu ông chủ để mua bánh ít .",
                    "Khảo sát",
                    "Điều tra cung điện từ các Midao Song Giang Hạ tất cốt truyện.",
                    "Jin lô",
                    "Jin đi sâu điều tra về âm mưu loại bỏ Song Giang.",
                    "Tìm kiếm thuốc",
                    "Tới tổ động vật độc, tìm kiếm đầu 5 động vật.",
                    "Giúp ăn xin",
                    "Trong hành khất nghèo xin ăn mỗi ngày, tôi sẽ cho anh ta một số tiền chư\u0301?",
                    "Hộ tống họcviên",
                    "Monty Python's con đường bị chặn học để giúp học sinh thông qua trong năm đầu Valley.",
                    "Anh em",
                    "Hãy nhớ rằng đã có những bóng ma của anh trai, nhưng luôn luôn ghi nhớ để gọi bất cứ điều gì, để giúp anh ta điều tra.",
                    "Thể kỹ năng",
                    "Nga Mi Shi Tai trụ trì hỏi nếu phân lớn của trái tim để lạnh, nếu lạnh có thể quay về Thiếu Lâm Tự để học.",
                    "Vệ sĩ hộ tống",
                    "Phần lớn các con thú hoang dã của bandit,pha\u0309i bảo vệ sự an toàn của thị xã.",
                    "Cứu thuốc chă\u0323t che\u0303",
                    "Cư dân của một người thân yêu đã chết một cách nhanh chóng, và không có tiền để mua thuốc, giúp ti\u0300m thuốc để chư\u0303a.",
                    "Giúp việc ",
                    "Chủ cửa hàng kinh doanh vũ khí không thể tách rời, để giúp các chủ cửa hàng áo giáp va\u0300 gửi các tài liệu vê\u0300 quá khứ.",
                    "Giúp trẻ em",
                    "Khi trẻ em đang chơi vô tình rơi vào tay Midao, và không thể tìm thấy lối ra để giúp đưa ông về nước Tây Hạ.",
                    "Tìm bài viết",
                    "Đàn ông thường bị mất heirlooms của họ, một cái gì đó khiê\u0301n ông đã chắc chắn để rơ\u0300i khỏi chân trời,va\u0300 để giúp anh ta tìm và quay trở lại.",
                    "Bộ s.tập Jian Qi","Rừng bị ám ảnh với Soul Calibur chi, để giúp thu thập vũ khí và ông chủ của 30 Soul khí Soul Calibur. ",
                    "Giúp việc ","Áo giáp sắt kiếm điểm cần một bàn tay để giúp vượt qua.",
                    "Bộ s.tập khăn","Cư dân tụ tập để giúp đỡ những chiếc khăn thổ phỉ 20. (chiến đấu sẵn)"
            };
        }
        // Skill k's name is at 2k and its description at 2k+1. For example, index 0 is the first
        // name and index 29 the last description. The parenthesised part of each description also
        // states the targeting, either one attack or an attack on all. Adding a skill means
        // appending two strings in that order.
        if (skillTexts == null) {

            // Name/description pairs, one per skill: 15 skills, 30 strings. The mana cost appears
            // only inside the description text and cannot be read as a number from here.
            skillTexts = new String[]{
                    "Thiếu Lâm boxing",
                    "Đệ tử của boxing Thiếu Lâm Tự dạy những kỹ năng cơ bản. (Một cuộc tấn công, mana 50)",
                    "Jingang mạnh Zhang",
                    "71 trong những kỹ năng Thiếu Lâm, được biết đến (một cuộc tấn công, mana 80)",
                    "Long Zhuashou",
                    "71 trong những kỹ năng Thiếu Lâm, được biết đến (một cuộc tấn công, mana 150)",
                    "Mâ\u0303u đa\u0301",
                    "Các cuộc đập đa\u0301 trúng đối phương. (tấn công tất cả, mana 200)",
                    "Great phân shenfa",
                    "Bàn chân không thể tách rời cơ thể không di chuyển, có thể di chuyển mặt đất sau khi một vài feet (tăng tỷ lệ né tránh 30%, 5 viên đạn hiệu quả mana 150).",
                    "Nga Mi kiếm",
                    "Nga Mi trường cơ bản của kiếm thuật đã dạy các môn đệ, (một cuộc tấn công, mana 50)",
                    "Tra\u0301i tim bất tử",
                    "Nga Mi Heart trường tiểu học để giúp cải thiện tinh thần. (trở lại đơn đầu ra, mana 80)",
                    "Lady kiếm",
                    "Nga Mi để gửi nội lực. Tuyệt vời thanh kiếm, (một cuộc tấn công, mana 150)",
                    "Đức Phật của chiến tranh",
                    "Một ánh sáng Phật trên cơ thể, cảm giác bản thân mình đầy đủ lực lượng. (An tăng 500,4 vòng một của cuộc tấn công là mana, hợp lệ 150)",
                    "Salvation",
                    "Bảo tồn các mục tiêu mà không làm hại bất kỳ. (30% phục hồi máu của tôi, mana 200)",
                    "Xia dao",
                    "Pin Tang Yi Xia đệ tử để dạy cho lưỡi dao cơ bản. (Một cuộc tấn công, mana 75)",
                    "Soul lưỡi hút",
                    "Lượt các mục tiêu, khôi phục lại một số tiền nhỏ của sức mạnh thể chất! (Một cuộc tấn công, một hiệu ứng hút máu, mana 100)",
                    "Flame lưỡi",
                    "Blade như ngọn lửa một vết thương. Một tác dụng phương pháp phún xạ. (Một cuộc tấn công, mana 120)",
                    "Flame thả",
                    "Sẽ được biến thành một ngọn lửa đốt cháy nội lực tấn công của đối phương, mục tiêu có một thương tích tăng gấp đôi, và bỏng có hiệu lực cho 3 vòng (một cuộc tấn công, mana 150)",
                    "Con dao nhảy",
                    "Tây Hạ cụ thể mọi người kỹ năng có thể làm cho người dân quên mình. (Một cuộc tấn công, mana 175)"
            };
        }
        // The formation table has the same name-then-description layout, with three formations at
        // indices 0, 2 and 4.
        if (formationTexts == null) {

            // Effects here are stated only in prose: 20% to defence, 5% of total blood per round,
            // 20% to attack. Nothing exposes them as numbers to game logic.
            formationTexts = new String[]{
                    "DemonKing mặt trận",
                    "Thiếu Lâm tự chiến đấu hình thành, với vóc dáng tăng cường, nâng cao hiệu quả của thương tích và tăng cường quốc phòng của chúng tôi đối với 20% của tất cả",
                    "Compass mảng Plough",
                    "Nga Mi trường cháy riêng, có khả năng hấp thụ tinh hoa của trời đất, những người đã được sử dụng để bổ sung cho triển khai chiến thuật. Mỗi vòng tất cả chúng ta phục hồi 5% tổng số máu",
                    "Hydra mảng từ",
                    "Giáo Hội của một phương thức sản phẩm ma trận, quốc phòng bị bỏ rơi, nhấn mạnh các cuộc tấn công. Để tăng sức mạnh tấn công 20% "
            };
        }
    }

    /**
     * Returns a new 10-element array on every call and stores it in no field, so valid indices are
     * 0 to 9. A caller that changes the result affects only its own copy.
     */
    static final String[] buildTips() {

        // Several tips restate keys that controlsHelp also covers (0, 7 and 8). They are separate
        // strings, so changing one list leaves the other as it was.
        return new String[]{
                "NPC có thể mua vật liệu.",
                "Menu để tắt hệ thống bản đồ nhỏ",
                "Phi\u0301m 0 kỹ năng để sử dụng.",
                "Gần bức tường chính bâ\u0301m 2  đê\u0309 nhảy va\u0300 có thể được sử dụng lại bức tường đá.",
                "Phi\u0301m 7 để né tránh.",
                "Phi\u0301m 8 theo chỉ đạo trượt.",
                "Khai sáng tổng hợp thiết bị.",
                "Lưu ý rằng việc nâng cấp trang thiết bị để làm cho trò chơi dễ dàng hơn",
                "Lưu ý thay thế thiết bị có thể làm cho trò chơi dễ dàng hơn",
                "Chú ý đến lưu trữ"
        };
    }

    /**
     * Item pairs are grouped by position: pairs 0 to 7 (indices 0 to 15) are restoring items, and
     * pair 8 starts at index 16 with "Anti-Y tế " and its trailing space. Pairs 9 to 11, 12 to 14
     * and 15 to 17 are three weapon families of three, ending at index 35. Clothing, materials and
     * further weapons follow, then five coats and five footwear items. The last name is at 76 and
     * its description at 77.
     */
    static final String[] buildItemTexts() {

        // The five coats (pairs 29 to 33) and five footwear items (pairs 34 to 38) share identical
        // description strings by material. A description therefore never identifies one item, and
        // only the even-index name does.
        return new String[]{
                "Thuốc mỡ",
                "Thiết lập thuốc, hồi phục",
                "Jinxi rải rác",
                "Có tác dụng lưu thông máu, phục hồi năng lượng",
                "Hình bát giác sen",
                "Lin và Chuan lá sen bát giác lục giác, bù trừ và giải độc; ho và hen suyễn chức năng, phục hồi năng lượng",
                "Dan Anti-Y tế",
                "Tất cả các thương tích để điều trị bằng thuốc, các vết thương sinh là tốt, sức mạnh hồi phục",
                "Thuốc bổ",
                "Thảo mộc lâu năm để khôi phục lại nội lực",
                "Nội Alchemy",
                "Tinh chỉnh với chì và thủy ngân, các khoáng chất khác từ các loại thuốc màu đỏ hoặc thuốc viên như, phục hồi nội lực",
                "Big Dan",
                "Thiếu Lâm độc quyền thuốc viên. Không chỉ hồi sinh, nhưng cũng thừa nhận cho tất cả, những chấn thương và tăng hiệu năng, phục hồi nội lực",
                "Liên tục phản lực",
                "Thuốc rất huyền diệu, nhưng cực kỳ cao tay điều trị là để khôi phục lại nội lực",
                "Anti-Y tế ",
                "Situ phục sinh",
                "Hammer",
                "Rusty búa",
                "Silver búa",
                "Phân phối của ánh sáng bạc Juchui",
                "Jinfeng búa",
                "Búa tạ ánh sáng chiếu",
                "Sắt chuẩn",
                "Rusty dây sắt",
                "Liên kết Lock",
                "Phân phối ánh sáng bạc của khóa dây",
                "Dây chuyền vàng",
                "Jin Guangyao tiêu chuẩn",
                "Kiếm sắt",
                "Rusty kiếm sắt",
                "Silver kiếm",
                "Phân phối của các thanh kiếm ánh sáng bạc",
                "Magic kiếm",
                "Jin Guangyao thanh kiếm",
                "Áo choàng",
                "Sản xuất áo vải.",
                "Giày vải",
                "Giày bằng vải",
                "Sao",
                "Toàn quyền lực thần bí.",
                "Ugyen",
                "Bạch kim được chê\u0301 đặc biệt để làm cho no\u0301 tha\u0300nh màu đen",
                "Skill",
                "Một thư\u0301 dệt với tơ tằm hoặc sợi tổng hợp, tơ nhân tạo, lụa dài",
                "Jasper Stone",
                "Là một tạp chất có chứa nhiều đao ma pha\u0301p",
                "Đa\u0301 lửa",
                "Hiếm hoi trong đám cháy Sharpes và sau đó 49 ngày, kể từ ngày đo\u0301 vô cùng khó khăn nô\u0301i tiê\u0301p thêm 77 nga\u0300y nư\u0303a",
                "Hama vụn",
                "Hama tạo tác áo giáp trong các mảnh vụn còn sót lại",
                "Meteor búa",
                "Các búa đã dưa hình lăng kính-đa, tròn có hình dạng, chẳng hạn như kích thước của trứng vịt. ",
                "Star phá vỡ",
                "9 Inch dài để cảm thấy thoải mái, dây thừng đẹp nhất đánh dấu một trong những vũ khí.",
                "Lưỡi răng cưa",
                "3 đến 6 inch dài, đỉnh nhọn, cơ sở hơi bất đối xứng, với các cạnh nhỏ gọn lởm chởm.",
                "Ukraine Flag áo",
                "Ugyen crafted để cải thiện quốc phòng",
                "Áo lụa",
                "Skill crafted để cải thiện quốc phòng",
                "Jasper áo",
                "Jasper đá thủ công để cải thiện quốc phòng",
                "Flame áo",
                "Flame crafted cát để cải thiện quốc phòng",
                "Hama áo",
                "Hama mảnh crafted để cải thiện quốc phòng",
                "Ukraine cờ khởi động",
                "Ugyen crafted để cải thiện quốc phòng",
                "Skill giày",
                "Skill crafted để cải thiện quốc phòng",
                "Jasper khởi động",
                "Jasper đá thủ công để cải thiện quốc phòng",
                "Lu lửa",
                "Flame crafted cát để cải thiện quốc phòng",
                "Giày quỷ",
                "Hama mảnh crafted để cải thiện quốc phòng"};
    }

    /**
     * Builds the full 29-entry hint array on every call, keeps none of it, and returns the entry
     * at index. Valid indices run from 0 to 28. For example, getHint(2) returns the key-5 attack
     * hint, while getHint(29) or any negative index throws ArrayIndexOutOfBoundsException.
     */
    public static String getHint(int index) {

        // Entries 0 to 10 describe controls, including the mounted gun at 8 to 10. From 11 onward
        // they read as quest steps and status messages. Index 23 states its reward numbers (blood
        // 500, internal force +50) only as text, so changing the actual reward needs this string
        // edited as well.
        return new String[]{"Bấm \"7\" để tránh các cuộc tấn công.",
                "Bâ\u0301m \"8\" trươ\u0323t va\u0300 tấn công đối phương ơ\u0309 phía sau.",
                "Phím \"5\" để tấn công.",
                "Phím \"0\" để sử dụng kỹ năng tấn công",
                "Bấm phím *, bạn có thể nhanh chóng phục hồi thể tích máu của các loại thuốc được sử dụng",
                "Bấm phím #, bạn có thể nhanh chóng khôi phục lại nội lực bằng cách sử dụng thuốc",
                "Hướng, phím 2 điều khiển nhảy",
                "Sau khi nhảy nhấn phím 2 một lần nữa đóng vào tường, bức tường đá có thể pha\u0309n hồi la\u0323i.",
                "Bấm \"5\" để quản lý một số lượng lớn súng máy tiêu diệt kẻ thù bao vây",
                "Bâ\u0301m \"4\",\"6\" bạn có thể điều khiển hướng của súng máy tấn công, bâ\u0301m \"5\" đê\u0309 bă\u0301n viên đạn lửa chống lại kẻ thù",
                "Nhấn nút để nhảy ra khỏi súng máy",
                "Giải phóng mặt bằng.",
                "Nhận Dạng thuô\u0301c mỡ (nhiệm vụ)",
                "Đối thoại với biển",
                "Có được thanh kiếm sắt (nhiệm vụ)",
                "Đối thoại và giác ngộ.", 
                "Nhận lụa",
                "Đối thoại với trụ trì sự.",
                "Bạn quên Thuốc mỡ (nhiệm vụ)",
                "Mất thanh kiếm sắt (nhiệm vụ)",
                "Bấm phím 9 để chuyển vũ khí",
                "Thiếu nội lực không thể được sử dụng",
                "Task Lưu ý: đa\u0301nh nă\u0323ng tay va\u0300o",
                "Xin chúc mừng đa\u0303 phá vỡ đàn ông gô\u0303 Lane, tăng kỹ năng của Hou Jie, khối lượng máu tăng lên 500, tăng 50 lực lượng nội bộ. ",
                "Trở lại pho\u0300ng Thiếu Lâm Tự",
                "Nghe nói bên ngoài hội trường hiện nay được lên án",
                "Bấm nút quay lại để tránh rơi đá sau khi nhảy",
                "Bấm phím theo thoát Weiqiang xẽng",
                "Bạn đã chết, việc sử dụng chống sự phục sinh nơi Y tế"}[index];
    }
}
