// Filled in by the app once the page has loaded; each call sets every span of its class.
function fill(cls, text) {
    var nodes = document.getElementsByClassName(cls);
    for (var i = 0; i < nodes.length; i++) {
        nodes[i].textContent = text;
    }
    return nodes.length;
}
function setCompany(name) { return fill("company", name); }
function textModify(appName) { return fill("app-name", appName); }
function setQQ(qq) { return fill("qq", qq); }
function setVipContent(text) { return fill("vip-content", text); }
function setqq(qq) { return fill("qq-lower", qq); }
function setNotice(text) {
    var n = fill("notice", text);
    var box = document.getElementById("notice-box");
    if (box && text) { box.style.display = "block"; }
    return n;
}
