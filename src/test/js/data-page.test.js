// Runs the script of src/main/assets/data.html under node on a frame encoded here, with other
// fields of each wire type between the ones the page reads, and checks what reaches Android.alertJson.
const assert = require('assert');
const fs = require('fs');

const html = fs.readFileSync(__dirname + '/../../main/assets/data.html', 'utf8');
const script = html.match(/<script>([\s\S]*)<\/script>/)[1];
const sent = [];
const printdata = new Function('Android', script + '; return printdata;')({alertJson: json => sent.push(json)});

function float(field, value) {
    const b = Buffer.alloc(5);
    b[0] = field << 3 | 5;
    b.writeFloatLE(value, 1);
    return b;
}
const id = Buffer.from('RELIANCE.NS');
const frame = Buffer.concat([
    Buffer.from([1 << 3 | 2, id.length]), id,
    float(2, 2861.456),
    Buffer.from([3 << 3 | 0, 0xe8, 0xb6, 0xc8, 0xb3, 0x9b, 0x33]), // time: a varint
    Buffer.from([4 << 3 | 2, 3]), Buffer.from('NSI'), // exchange: a string not read
    Buffer.from([5 << 3 | 1, 1, 2, 3, 4, 5, 6, 7, 8]), // a 64-bit field
    float(8, -1.2345),
    float(12, -35.5),
]);

printdata(frame.toString('base64'));

assert.deepStrictEqual(sent.map(JSON.parse), [{'RELIANCE.NS': {price: {
    regularMarketPrice: 2861.46, regularMarketChange: -35.5, regularMarketChangePercent: -1.23}}}]);
console.log('data.html: printdata decodes a frame and calls Android.alertJson');
